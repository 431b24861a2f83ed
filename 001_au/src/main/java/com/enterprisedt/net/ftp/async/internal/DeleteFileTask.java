/*
 * Deletes a single remote file on a pooled connection and reports the outcome through the result
 * and an optional callback. run configures the connection, skips the delete if the task has left
 * the running state, and otherwise deletes the converted path. A task can be cancelled only while
 * it is still pending.
 */
package com.enterprisedt.net.ftp.async.internal;

import com.enterprisedt.net.ftp.async.AsyncCallback;
import com.enterprisedt.net.ftp.async.DeleteFileResult;
import com.enterprisedt.util.debug.Logger;

/**
 * Deletes a single remote file.
 * 
 */
public class DeleteFileTask extends Task {
	
    private static Logger logger = Logger.getLogger("DeleteTask");

    private DeleteFileResult deleteFileResult;
    private AsyncCallback.DeleteFile callback;

	public DeleteFileTask(FTPTaskProcessor taskProcessor, DeleteFileResult deleteFileResult, 
	        AsyncCallback.DeleteFile callback) {
        super(taskProcessor, TaskType.DELETE, deleteFileResult);
        this.deleteFileResult = deleteFileResult;
        this.callback = callback;
    }

    @Override
	public void run(FTPConnection conn) {
        
        setState(TaskState.RUNNING_STATE);
        try {     
            configureConnection(conn);
            
            // The state is checked once, after configureConnection. A cancel that lands after this
            // check does not stop the delete.
            if (!getState().equals(TaskState.RUNNING_STATE)) {
            	logger.debug("Task cancelled ["+toString()+"]");
            }
            else {
                // The file name goes through the connection's path conversion before the delete
                // command is sent.
                conn.getClient().delete(conn.convertPath(deleteFileResult.getRemoteFileName()));
                deleteFileResult.setSuccessful(true);
                setState(TaskState.COMPLETED_SUCCESS_STATE);
                conn.setLastUsedTime(System.currentTimeMillis());
            }
        }
        catch (Throwable e) {
            logger.error(toString()+" failed", e);
            deleteFileResult.setThrowable(e);
            setState(TaskState.COMPLETED_FAILURE_STATE);
        }
        deleteFileResult.notifyComplete();
        // The task context is exposed on the result only while the callback runs.
        deleteFileResult.setLocalContext(getContext());
        
        if (callback != null) {
        	// swallow callback errors
        	try {
        		callback.onDeleteFile(deleteFileResult);
        	}
        	catch (Throwable callbackError) {
                taskProcessor.notifyErrorListeners(deleteFileResult, callbackError);
        	}
        }        
 
        deleteFileResult.setLocalContext(null);
        
		try {
			// end the async call if it hasn't been ended yet
			if (!deleteFileResult.endAsyncCalled()) {
				deleteFileResult.endAsync();
			}
		}
		catch (Throwable taskError) {
            taskProcessor.notifyErrorListeners(deleteFileResult, taskError);
		}
    }
    
    @Override
	public boolean cancel() {
        TaskState state = getState();
        
        if (state.equals(TaskState.PENDING_STATE)) {
        	setState(TaskState.DISCARDED_STATE);
        	return true;
        }
        else if (state.equals(TaskState.RUNNING_STATE)) {
        	// a running delete is not interrupted
        	return false;
        }
        return false;
    }     

    @Override
    public String toString() {
        return getId()+":"+getTaskType().getName()+"["+deleteFileResult.getRemoteFileName()+"]";
    }

}
