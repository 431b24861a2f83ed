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

    private DeleteDirectoryResult result3;
    private AsyncCallback.DeleteDirectory callback;

	public DeleteDirectoryTask(FTPTaskProcessor taskProcessor, DeleteDirectoryResult result3, 
	        AsyncCallback.DeleteDirectory callback) {
        super(taskProcessor, TaskType.DELETE, result3);
        this.result3 = result3;
        this.callback = callback;
    }

    @Override
	public void run(FTPConnection conn) {
        setState(TaskState.RUNNING_STATE);
        try {     
        	configureConnection(conn);
        	configureFreeConnRemoteDirs();
            if (!getState().equals(TaskState.RUNNING_STATE)) {
            	logger.debug("Task cancelled ["+toString()+"]");
            }
            else {
	            conn.getClient().rmdir(
	            	result3.getRemoteDirectory(), 
	            	result3.isRecursive());
	            result3.setSuccessful(true);
	            setState(TaskState.COMPLETED_SUCCESS_STATE);
                conn.setLastUsedTime(System.currentTimeMillis());
            }
        }
        catch (Throwable e) {
            logger.error(toString()+" failed", e);
            result3.setThrowable(e);
            setState(TaskState.COMPLETED_FAILURE_STATE);
        }
        result3.notifyComplete();
        result3.setLocalContext(getContext());
        
        if (callback != null) {
        	// swallow callback errors
        	try {
        		callback.onDeleteDirectory(result3);
        	}
        	catch (Throwable callbackError) {
                taskProcessor.notifyErrorListeners(result3, callbackError);
        	}
        }        
 
        result3.setLocalContext(null);
        
		try {
			// end the async call if it hasn't been ended yet
			if (!result3.endAsyncCalled()) {
				result3.endAsync();
			}
		}
		catch (Throwable taskError) {
            taskProcessor.notifyErrorListeners(result3, taskError);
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
        return getId()+":"+getTaskType().getName()+"["+result3.getRemoteDirectory()+"]";
	}  

}
