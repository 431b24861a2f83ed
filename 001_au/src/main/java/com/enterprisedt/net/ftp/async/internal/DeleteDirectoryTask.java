/*
 * Removes a remote directory, optionally with its contents, on a pooled connection, and reports
 * the outcome through the result and an optional callback. run prepares the connection and the
 * free connections' remote directories, then calls rmdir only if the task is still running. cancel
 * can stop the task only while it is pending.
 */
package com.enterprisedt.net.ftp.async.internal;

import com.enterprisedt.net.ftp.async.AsyncCallback;
import com.enterprisedt.net.ftp.async.DeleteDirectoryResult;
import com.enterprisedt.util.debug.Logger;

/**
 * Deletes a remote directory, optionally recursively.
 * 
 */
public class DeleteDirectoryTask extends Task {

    private static Logger logger = Logger.getLogger("DeleteDirectoryTask");

    private DeleteDirectoryResult deleteDirectoryResult;
    private AsyncCallback.DeleteDirectory callback;

	public DeleteDirectoryTask(FTPTaskProcessor taskProcessor, DeleteDirectoryResult deleteDirectoryResult, 
	        AsyncCallback.DeleteDirectory callback) {
        super(taskProcessor, TaskType.DELETE, deleteDirectoryResult);
        this.deleteDirectoryResult = deleteDirectoryResult;
        this.callback = callback;
    }

    @Override
	public void run(FTPConnection conn) {
        setState(TaskState.RUNNING_STATE);
        try {     
        	configureConnection(conn);
        	// This runs after configureConnection and before the state check, so it is reached
        	// even when the task is about to be skipped as cancelled.
        	configureFreeConnRemoteDirs();
            if (!getState().equals(TaskState.RUNNING_STATE)) {
            	logger.debug("Task cancelled ["+toString()+"]");
            }
            else {
	            // The directory is passed as given, together with the result's recursive flag,
	            // which decides whether contents are removed along with it.
	            conn.getClient().rmdir(
	            	deleteDirectoryResult.getRemoteDirectory(), 
	            	deleteDirectoryResult.isRecursive());
	            deleteDirectoryResult.setSuccessful(true);
	            setState(TaskState.COMPLETED_SUCCESS_STATE);
                conn.setLastUsedTime(System.currentTimeMillis());
            }
        }
        catch (Throwable e) {
            logger.error(toString()+" failed", e);
            deleteDirectoryResult.setThrowable(e);
            setState(TaskState.COMPLETED_FAILURE_STATE);
        }
        deleteDirectoryResult.notifyComplete();
        // The task context is attached only for the callback and is detached again afterwards.
        deleteDirectoryResult.setLocalContext(getContext());
        
        if (callback != null) {
        	// swallow callback errors
        	try {
        		callback.onDeleteDirectory(deleteDirectoryResult);
        	}
        	catch (Throwable callbackError) {
                taskProcessor.notifyErrorListeners(deleteDirectoryResult, callbackError);
        	}
        }        
 
        deleteDirectoryResult.setLocalContext(null);
        
		try {
			// end the async call if it hasn't been ended yet
			if (!deleteDirectoryResult.endAsyncCalled()) {
				deleteDirectoryResult.endAsync();
			}
		}
		catch (Throwable taskError) {
            taskProcessor.notifyErrorListeners(deleteDirectoryResult, taskError);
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
        return getId()+":"+getTaskType().getName()+"["+deleteDirectoryResult.getRemoteDirectory()+"]";
	}  

}
