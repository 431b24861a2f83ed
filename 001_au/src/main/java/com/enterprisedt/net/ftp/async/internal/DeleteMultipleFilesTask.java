package com.enterprisedt.net.ftp.async.internal;

import com.enterprisedt.net.ftp.WildcardFilter;
import com.enterprisedt.net.ftp.async.AsyncCallback;
import com.enterprisedt.net.ftp.async.DeleteMultipleFilesResult;
import com.enterprisedt.util.debug.Logger;

import java.io.FileFilter;

/**
 * Deletes the remote files matching a filter or wildcard.
 * 
 */
public class DeleteMultipleFilesTask extends Task {

    private static Logger logger = Logger.getLogger("DeleteFilesTask");

    private DeleteMultipleFilesResult result5;
    private AsyncCallback.DeleteMultipleFiles callback;

	public DeleteMultipleFilesTask(FTPTaskProcessor taskProcessor, DeleteMultipleFilesResult result5, 
	        AsyncCallback.DeleteMultipleFiles callback) {
        super(taskProcessor, TaskType.DELETE_MULTIPLE, result5);
        this.result5 = result5;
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
	            conn.getClient();
	            FileFilter filter = result5.getFilter();
				if (filter == null && result5.getWildcard() != null) {
				    filter = new WildcardFilter(result5.getWildcard());
				}
				
				if (result5.getRemoteDirectory() == null) {
				    conn.getClient().mdelete(filter);
				}
				else {
				    conn.getClient().mdelete(result5.getRemoteDirectory(), 
				    		filter, result5.isRecursive());
				}
				result5.setSuccessful(true);
	            setState(TaskState.COMPLETED_SUCCESS_STATE);
                conn.setLastUsedTime(System.currentTimeMillis());
            }
        }
        catch (Throwable e) {
            logger.error(toString()+" failed", e);
            result5.setThrowable(e);
            setState(TaskState.COMPLETED_FAILURE_STATE);
        }
        result5.notifyComplete();
        result5.setLocalContext(getContext());
        
        if (callback != null) {
        	// swallow callback errors
        	try {
        		callback.onDeleteMultipleFiles(result5);
        	}
        	catch (Throwable callbackError) {
                taskProcessor.notifyErrorListeners(result5, callbackError);
        	}
        }        
 
        result5.setLocalContext(null);
        
		try {
			// end the async call if it hasn't been ended yet
			if (!result5.endAsyncCalled()) {
				result5.endAsync();
			}
		}
		catch (Throwable taskError) {
            taskProcessor.notifyErrorListeners(result5, taskError);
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
        return getId()+":"+getTaskType().getName()+"["+result5.getRemoteDirectory()+"]";
	}  

}
