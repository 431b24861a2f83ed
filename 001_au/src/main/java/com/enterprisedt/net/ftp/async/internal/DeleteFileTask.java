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

    private DeleteFileResult result4;
    private AsyncCallback.DeleteFile callback;

	public DeleteFileTask(FTPTaskProcessor taskProcessor, DeleteFileResult result4, 
	        AsyncCallback.DeleteFile callback) {
        super(taskProcessor, TaskType.DELETE, result4);
        this.result4 = result4;
        this.callback = callback;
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
                conn.getClient().delete(conn.convertPath(result4.getRemoteFileName()));
                result4.setSuccessful(true);
                setState(TaskState.COMPLETED_SUCCESS_STATE);
                conn.setLastUsedTime(System.currentTimeMillis());
            }
        }
        catch (Throwable e) {
            logger.error(toString()+" failed", e);
            result4.setThrowable(e);
            setState(TaskState.COMPLETED_FAILURE_STATE);
        }
        result4.notifyComplete();
        result4.setLocalContext(getContext());
        
        if (callback != null) {
        	// swallow callback errors
        	try {
        		callback.onDeleteFile(result4);
        	}
        	catch (Throwable callbackError) {
                taskProcessor.notifyErrorListeners(result4, callbackError);
        	}
        }        
 
        result4.setLocalContext(null);
        
		try {
			// end the async call if it hasn't been ended yet
			if (!result4.endAsyncCalled()) {
				result4.endAsync();
			}
		}
		catch (Throwable taskError) {
            taskProcessor.notifyErrorListeners(result4, taskError);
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
        return getId()+":"+getTaskType().getName()+"["+result4.getRemoteFileName()+"]";
    }

}
