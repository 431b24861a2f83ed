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

    private CreateDirectoryResult result2;
    private AsyncCallback.CreateDirectory callback;

	public CreateDirectoryTask(FTPTaskProcessor taskProcessor, CreateDirectoryResult result, 
	        AsyncCallback.CreateDirectory callback) {
        super(taskProcessor, TaskType.CREATE_DIRECTORY, result);
        this.result2 = result;
        this.callback = callback;
    }

    @Override
    public String toString() {
        return getId()+":"+getTaskType().getName()+"["+result2.getDirectory()+"]";
    }
    
    @Override
	public void run(FTPConnection conn) {
        
        setState(TaskState.RUNNING_STATE);
        try {     
            configureConnection(conn);
            if (!getState().equals(TaskState.RUNNING_STATE)) {
            	logger.debug("Task cancelled ["+toString()+"]");
            }
            else {
                conn.getClient().mkdir(conn.convertPath(result2.getDirectory()));
                result2.setRemoteDirectory(conn.getContext().getRemoteDirectory());
                conn.setLastUsedTime(System.currentTimeMillis());
                setState(TaskState.COMPLETED_SUCCESS_STATE);
                result2.setSuccessful(true);
                logger.debug("Created new directory = "+result2.getDirectory());
            }
        }
        catch (Throwable e) {
            logger.error(toString()+" failed", e);
            result2.setThrowable(e);
            setState(TaskState.COMPLETED_FAILURE_STATE);
        }
        result2.notifyComplete();
        result2.setLocalContext(getContext());
        
        if (callback != null) {
        	// swallow callback errors
        	try {
        		callback.onCreateDirectory(result2);
        	}
        	catch (Throwable callbackError) {
                taskProcessor.notifyErrorListeners(result2, callbackError);
        	}
        }        
 
        result2.setLocalContext(null);
        
		try {
			// end the async call if it hasn't been ended yet
			if (!result2.endAsyncCalled()) {
				result2.endAsync();
			}
		}
		catch (Throwable taskError) {
            taskProcessor.notifyErrorListeners(result2, taskError);
		}
    }
 

}
