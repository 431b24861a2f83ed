/*
 * Lists a remote directory by feeding each entry to a caller-supplied DirectoryListCallback, and
 * reports the outcome through the result and an optional callback. run stores the connection's
 * client in a field before listing, so that cancel, on another thread, can abort the listing
 * through cancelTransfer. Completion, callback and endAsync follow the same order as the other
 * tasks.
 */
package com.enterprisedt.net.ftp.async.internal;

import com.enterprisedt.net.ftp.DirectoryListCallback;
import com.enterprisedt.net.ftp.FTPClientInterface;
import com.enterprisedt.net.ftp.async.AsyncCallback;
import com.enterprisedt.net.ftp.async.DirectoryListCallbackResult;
import com.enterprisedt.util.debug.Logger;

/**
 * Lists a remote directory, passing each entry to a <code>DirectoryListCallback</code>.
 * 
 */
public class DirectoryListCallbackTask extends Task {

    private static Logger logger = Logger.getLogger("DirectoryListCallbackTask");

    private DirectoryListCallbackResult listCallbackResult;
    private DirectoryListCallback lister;
    private AsyncCallback.DirectoryListCallback callback;
    /**
     * This is null until run reaches the listing. cancel reads it to interrupt a listing in
     * progress.
     */
    private FTPClientInterface client;

	public DirectoryListCallbackTask(
		FTPTaskProcessor taskProcessor, 
		DirectoryListCallback lister, 
		DirectoryListCallbackResult listCallbackResult, 
	    AsyncCallback.DirectoryListCallback callback) {
	    
        super(taskProcessor, TaskType.LIST_DIRECTORY, listCallbackResult);
        this.listCallbackResult = listCallbackResult;
        this.lister = lister;
        this.callback = callback;
    }

    @Override
	public String toString() {
        return getId()+":"+getTaskType().getName()+"["+listCallbackResult.getRemoteDirectory()+"]";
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
                // The client is stored before dirDetails starts, so a concurrent cancel can reach
                // it while the listing is running.
                client = conn.getClient();
                client.dirDetails(listCallbackResult.getRemoteDirectory(), lister);
                // A null or empty directory lists the current directory. pwd then fills in the
                // real name, for example "/home/user", so the result names the directory that was
                // actually listed.
                if (listCallbackResult.getRemoteDirectory() == null || listCallbackResult.getRemoteDirectory().length() == 0)
                    listCallbackResult.setRemoteDirectory(client.pwd());
                listCallbackResult.setSuccessful(true);
                setState(TaskState.COMPLETED_SUCCESS_STATE);
                conn.setLastUsedTime(System.currentTimeMillis());
            }
        }
        catch (Throwable e) {
            logger.error(toString()+" failed", e);
            listCallbackResult.setThrowable(e);
            setState(TaskState.COMPLETED_FAILURE_STATE);
        }
        listCallbackResult.notifyComplete();
        // The task context is set on the result only while the callback runs.
        listCallbackResult.setLocalContext(getContext());
        
        if (callback != null) {
        	// swallow callback errors
        	try {
        		callback.onDirectoryListed(listCallbackResult);
        	}
        	catch (Throwable callbackError) {
                taskProcessor.notifyErrorListeners(listCallbackResult, callbackError);
        	}
        }        

        listCallbackResult.setLocalContext(null);
        
		try {
			// end the async call if it hasn't been ended yet
			if (!listCallbackResult.endAsyncCalled()) {
				listCallbackResult.endAsync();
			}
		}
		catch (Throwable taskError) {
            taskProcessor.notifyErrorListeners(listCallbackResult, taskError);
		}
    }
    
    @Override
	public synchronized boolean cancel() {
        TaskState currentState = getState();
        
        if (currentState.equals(TaskState.PENDING_STATE)) {
        	setState(TaskState.DISCARDED_STATE);
        	return true;
        }
        else if (currentState.equals(TaskState.RUNNING_STATE)) {
        
        	setState(TaskState.INTERRUPTED_STATE);
        
            // interrupt the listing in progress
            if (client != null) {
                logger.debug("Interrupting transfer");
                client.cancelTransfer();
            }
            
            // return false as it is already running, so can't be
            // cancelled immediately
            return false;
        }
        
        return false;
    }       
}
