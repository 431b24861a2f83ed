/*
 * Deletes the remote files selected by a filter or wildcard, either in the current directory or in
 * a named directory with optional recursion. run builds the filter, picks the matching mdelete
 * variant, and reports the outcome through the result and an optional callback. cancel works only
 * on pending tasks.
 */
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

    private DeleteMultipleFilesResult deleteMultipleResult;
    private AsyncCallback.DeleteMultipleFiles callback;

	public DeleteMultipleFilesTask(FTPTaskProcessor taskProcessor, DeleteMultipleFilesResult deleteMultipleResult, 
	        AsyncCallback.DeleteMultipleFiles callback) {
        super(taskProcessor, TaskType.DELETE_MULTIPLE, deleteMultipleResult);
        this.deleteMultipleResult = deleteMultipleResult;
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
	            // An explicit filter wins over the wildcard, and the wildcard is wrapped in a
	            // WildcardFilter only when no filter is set. If both are null, a null filter is
	            // passed to mdelete.
	            FileFilter filter = deleteMultipleResult.getFilter();
				if (filter == null && deleteMultipleResult.getWildcard() != null) {
				    filter = new WildcardFilter(deleteMultipleResult.getWildcard());
				}
				
				// Without a remote directory, deletion runs in the connection's current directory
				// and the recursive flag is not used. With a directory, both the directory and the
				// recursive flag are passed.
				if (deleteMultipleResult.getRemoteDirectory() == null) {
				    conn.getClient().mdelete(filter);
				}
				else {
				    conn.getClient().mdelete(deleteMultipleResult.getRemoteDirectory(), 
				    		filter, deleteMultipleResult.isRecursive());
				}
				deleteMultipleResult.setSuccessful(true);
	            setState(TaskState.COMPLETED_SUCCESS_STATE);
                conn.setLastUsedTime(System.currentTimeMillis());
            }
        }
        catch (Throwable e) {
            logger.error(toString()+" failed", e);
            deleteMultipleResult.setThrowable(e);
            setState(TaskState.COMPLETED_FAILURE_STATE);
        }
        deleteMultipleResult.notifyComplete();
        // The task context is attached to the result for the duration of the callback and then
        // cleared.
        deleteMultipleResult.setLocalContext(getContext());
        
        if (callback != null) {
        	// swallow callback errors
        	try {
        		callback.onDeleteMultipleFiles(deleteMultipleResult);
        	}
        	catch (Throwable callbackError) {
                taskProcessor.notifyErrorListeners(deleteMultipleResult, callbackError);
        	}
        }        
 
        deleteMultipleResult.setLocalContext(null);
        
		try {
			// end the async call if it hasn't been ended yet
			if (!deleteMultipleResult.endAsyncCalled()) {
				deleteMultipleResult.endAsync();
			}
		}
		catch (Throwable taskError) {
            taskProcessor.notifyErrorListeners(deleteMultipleResult, taskError);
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
        return getId()+":"+getTaskType().getName()+"["+deleteMultipleResult.getRemoteDirectory()+"]";
	}  

}
