package com.enterprisedt.net.ftp.async.internal;

import com.enterprisedt.net.ftp.FTPClientInterface;
import com.enterprisedt.net.ftp.FTPFile;
import com.enterprisedt.net.ftp.async.AsyncCallback;
import com.enterprisedt.net.ftp.async.DirectoryListResult;
import com.enterprisedt.util.debug.Logger;

/**
 * Task for listing contents of a remote directory
 *
 */
public class DirectoryListTask extends Task 
{
    /** logging category */
    private static Logger logger = Logger.getLogger("DirectoryListTask");
    
    /** callback */
    private AsyncCallback.DirectoryList listCallback;

    /** results */
    private DirectoryListResult listResult;
    
    /** interruptible */
    private FTPClientInterface client;
    
    /**
     * Construct with the result and callback
     * 
     * @param result transfer result
     * @param callback application callback
     */
    public DirectoryListTask(
        FTPTaskProcessor taskProcessor, 
        DirectoryListResult result,
        AsyncCallback.DirectoryList callback)
    {
        // The superclass and listResult hold the same result object, so setting it through either
        // name affects both.
        super(taskProcessor, TaskType.LIST_DIRECTORY, result);
        this.listResult = result;
        this.listCallback = callback;
    }
    
    /**
     * {@inheritDoc}
     */
    public String toString()
    {
        return this.getId() + ":" +  this.getTaskType().getName() 
            + "[" + listResult.getRemoteDirectory() + "]";
    }

    /**
     * {@inheritDoc}
     */
    public void run(FTPConnection conn)
    {
        // RUNNING is set before configuring, so a cancel() arriving during configureConnection
        // moves the state to INTERRUPTED and the check below skips the listing.
        setState(TaskState.RUNNING_STATE);
        try {
            configureConnection(conn);
            // if cancelled, log and skip the work
            if (!getState().equals(TaskState.RUNNING_STATE)) {
                logger.debug("Task cancelled [" + toString() + "]");
            }
            else {
                // Kept in a field so cancel() on another thread can call cancelTransfer(). Until
                // this line it is null and cancel() only changes the state.
                client = conn.getClient();
    
                // get the directory
                FTPFile[] results = client.dirDetails(listResult.getRemoteDirectory());
                listResult.setListing(results);
                // A null or empty directory lists the current one, so pwd() is recorded to give
                // the result and toString a real path.
                if (listResult.getRemoteDirectory() == null || listResult.getRemoteDirectory().length() == 0)
                    listResult.setRemoteDirectory(client.pwd());
                
                // set the result - success
                listResult.setSuccessful(true);
                
                // completed successfully
                setState(TaskState.COMPLETED_SUCCESS_STATE);
                
                // mark connection as recently used
                conn.setLastUsedTime(System.currentTimeMillis());
            }
        }
        catch (Throwable t) {
            // Throwable is caught, not just Exception, so the steps below always run and the
            // waiting caller is always released.
            logger.error(toString() + " failed", t);
            listResult.setThrowable(t);
            setState(TaskState.COMPLETED_FAILURE_STATE);
        }        
            
        // mark result as complete and release thread on which
        // the API call is waiting
        listResult.notifyComplete();

        // sets the local context  - this is the state
        // of the FTPClient during this context, so if
        // the user calls any methods on FTPClient in the
        // callback, this is what they will effect
        listResult.setLocalContext(getContext());

        // callback to application
        if (listCallback != null) {
            // A failing callback is only reported, so the context reset and endAsync below still
            // run.
            try {
                listCallback.onDirectoryListed(listResult);
            }
            catch (Throwable th) {
                // notify only
                taskProcessor.notifyErrorListeners(listResult, th);
            }
        }

        // unset local context to prevent accidental misuse
        listResult.setLocalContext(null);
        try {
            // if user didn't call this, call it now
            if (!listResult.endAsyncCalled()) {
                listResult.endAsync();
            }
        }
        catch (Throwable th) {
            // notify only
            taskProcessor.notifyErrorListeners(listResult, th);
        }        
        
    }

    /**
     * {@inheritDoc}
     */
    public synchronized boolean cancel()
    {
        // Only a pending task can be cancelled for certain. A running one is interrupted but
        // reported as not cancelled.
        TaskState s = getState();

        if (s.equals(TaskState.PENDING_STATE)) {
            // not being processed yet, so we can cancel 
            // by setting state
            setState(TaskState.DISCARDED_STATE);
            return true;
        }
        else if (s.equals(TaskState.RUNNING_STATE)) {
            // task was already dispatched to a connection thread, so 
            // we try to abort transfer on the client.
            setState(TaskState.INTERRUPTED_STATE);
            if (client != null) {
                logger.debug("Interrupting transfer");
                this.client.cancelTransfer();
            }
            // we cannot guarantee non-completion
            return false;
        }
        else {
            // we cannot cancel if completed, successfully 
            // or otherwise
            return false;
        }         
    }
}
