/*
 * Creates one remote directory on a pooled connection and reports the outcome through the result
 * and an optional callback. run configures the connection, checks whether the task is still
 * running, and then issues mkdir on the converted path. Completion, callback and endAsync follow
 * the same sequence on success, failure or cancellation.
 */
package com.enterprisedt.net.ftp.async.internal;

import com.enterprisedt.net.ftp.async.AsyncCallback;
import com.enterprisedt.net.ftp.async.CreateDirectoryResult;
import com.enterprisedt.util.debug.Logger;

/**
 * Implements the <code>createDirectory</code> call.
 * 
 */
public class CreateDirectoryTask extends Task {

    private static Logger logger = Logger.getLogger("CreateDirectoryTask");

    private CreateDirectoryResult createDirectoryResult;
    private AsyncCallback.CreateDirectory callback;

	public CreateDirectoryTask(FTPTaskProcessor taskProcessor, CreateDirectoryResult result, 
	        AsyncCallback.CreateDirectory callback) {
        super(taskProcessor, TaskType.CREATE_DIRECTORY, result);
        this.createDirectoryResult = result;
        this.callback = callback;
    }

    @Override
    public String toString() {
        return getId()+":"+getTaskType().getName()+"["+createDirectoryResult.getDirectory()+"]";
    }
    
    @Override
	public void run(FTPConnection conn) {
        
        setState(TaskState.RUNNING_STATE);
        try {     
            configureConnection(conn);
            // configureConnection can leave the task in a state other than running, for example
            // after a cancel. In that case mkdir is skipped and the result is completed without
            // success or a throwable.
            if (!getState().equals(TaskState.RUNNING_STATE)) {
            	logger.debug("Task cancelled ["+toString()+"]");
            }
            else {
                // The requested name is passed through the connection's path conversion before it
                // is sent to the server.
                conn.getClient().mkdir(conn.convertPath(createDirectoryResult.getDirectory()));
                // This records the connection's current remote directory, which is the parent
                // context of the new directory, not the new directory itself.
                createDirectoryResult.setRemoteDirectory(conn.getContext().getRemoteDirectory());
                conn.setLastUsedTime(System.currentTimeMillis());
                setState(TaskState.COMPLETED_SUCCESS_STATE);
                createDirectoryResult.setSuccessful(true);
                logger.debug("Created new directory = "+createDirectoryResult.getDirectory());
            }
        }
        catch (Throwable e) {
            logger.error(toString()+" failed", e);
            createDirectoryResult.setThrowable(e);
            setState(TaskState.COMPLETED_FAILURE_STATE);
        }
        createDirectoryResult.notifyComplete();
        // The task context is visible on the result only during the callback and is cleared right
        // after it.
        createDirectoryResult.setLocalContext(getContext());
        
        if (callback != null) {
        	// swallow callback errors
        	try {
        		callback.onCreateDirectory(createDirectoryResult);
        	}
        	catch (Throwable callbackError) {
                taskProcessor.notifyErrorListeners(createDirectoryResult, callbackError);
        	}
        }        
 
        createDirectoryResult.setLocalContext(null);
        
		try {
			// end the async call if it hasn't been ended yet
			if (!createDirectoryResult.endAsyncCalled()) {
				createDirectoryResult.endAsync();
			}
		}
		catch (Throwable taskError) {
            taskProcessor.notifyErrorListeners(createDirectoryResult, taskError);
		}
    }
 

}
