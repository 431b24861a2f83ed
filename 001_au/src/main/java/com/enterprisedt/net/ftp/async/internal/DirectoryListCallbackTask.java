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

    private DirectoryListCallbackResult result6;
    private DirectoryListCallback lister;
    private AsyncCallback.DirectoryListCallback callback;
    private FTPClientInterface client;

	public DirectoryListCallbackTask(
		FTPTaskProcessor taskProcessor, 
		DirectoryListCallback lister, 
		DirectoryListCallbackResult result6, 
	    AsyncCallback.DirectoryListCallback callback) {
	    
        super(taskProcessor, TaskType.LIST_DIRECTORY, result6);
        this.result6 = result6;
        this.lister = lister;
        this.callback = callback;
    }

    @Override
	public String toString() {
        return getId()+":"+getTaskType().getName()+"["+result6.getRemoteDirectory()+"]";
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
                client = conn.getClient();
                client.dirDetails(result6.getRemoteDirectory(), lister);
                if (result6.getRemoteDirectory() == null || result6.getRemoteDirectory().length() == 0)
                    result6.setRemoteDirectory(client.pwd());
                result6.setSuccessful(true);
                setState(TaskState.COMPLETED_SUCCESS_STATE);
                conn.setLastUsedTime(System.currentTimeMillis());
            }
        }
        catch (Throwable e) {
            logger.error(toString()+" failed", e);
            result6.setThrowable(e);
            setState(TaskState.COMPLETED_FAILURE_STATE);
        }
        result6.notifyComplete();
        result6.setLocalContext(getContext());
        
        if (callback != null) {
        	// swallow callback errors
        	try {
        		callback.onDirectoryListed(result6);
        	}
        	catch (Throwable callbackError) {
                taskProcessor.notifyErrorListeners(result6, callbackError);
        	}
        }        

        result6.setLocalContext(null);
        
		try {
			// end the async call if it hasn't been ended yet
			if (!result6.endAsyncCalled()) {
				result6.endAsync();
			}
		}
		catch (Throwable taskError) {
            taskProcessor.notifyErrorListeners(result6, taskError);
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
