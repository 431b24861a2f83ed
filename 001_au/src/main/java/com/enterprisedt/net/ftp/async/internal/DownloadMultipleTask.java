package com.enterprisedt.net.ftp.async.internal;

import com.enterprisedt.net.ftp.WildcardFilter;
import com.enterprisedt.net.ftp.async.AsyncCallback;
import com.enterprisedt.net.ftp.async.DownloadMultipleResult;
import com.enterprisedt.util.debug.Logger;

import java.io.FileFilter;

/**
 * Task for downloading a remote directory of files to a local directory.  
 * Callback is notified with same result object.
 *
 */
public class DownloadMultipleTask extends MultipleTransferTask 
{
    /** logging category */
    private static Logger logger = Logger.getLogger("DownloadMultipleTask");

    /** the callback */
    private AsyncCallback.DownloadMultiple callback;
    
    /** the result object */
    private DownloadMultipleResult multipleResult;
    
    /**
     * Construct with the result and callback object
     * 
     * @param result transfer result
     * @param callback application callback
     */
    public DownloadMultipleTask(
        FTPTaskProcessor taskProcessor, 
        DownloadMultipleResult result,
        AsyncCallback.DownloadMultiple callback)
    {
        // result and multipleResult are the same object. The typed field gives access to filter,
        // wildcard and directories.
        super(taskProcessor, result, TaskType.DOWNLOAD_MULTIPLE);
        this.callback = callback;
        this.multipleResult = result;
    }

    /**
     * {@inheritDoc}
     */
    public String toString()
    {
        // The local directory is printed first, then the remote directory.
        return this.getId() + ":" +  this.getTaskType().getName() 
            + "[" + multipleResult.getLocalDir() 
            + "=>" + multipleResult.getRemoteDir() + "]";
    }
    
    /**
     * {@inheritDoc}
     */
    public void run(FTPConnection conn)
    {
        setState(TaskState.RUNNING_STATE);
        try {
            configureConnection(conn);
            // if cancelled, log and skip the work
            if (!getState().equals(TaskState.RUNNING_STATE)) {
                logger.debug("Task cancelled [" + toString() + "]");
            }
            else {
                // set up the monitor, filters etc
                configureMultipleUploads(conn);
                // The shared multiple-transfer setup is applied before progress monitoring is
                // configured.
                setupProgressMonitoring(multipleResult.getNotifyInterval());
        
                // do transfer
                FileFilter filter = multipleResult.getFilter();
                
                // An explicit FileFilter takes precedence; the wildcard is used only when no
                // filter is set. With neither, null is passed to mget.
                if (filter == null) {
                    if (multipleResult.getWildcard() != null) {
                        filter = new WildcardFilter(multipleResult.getWildcard());
                    }
                }
                // Only null falls back to the context's remote directory; an empty string is
                // passed on unchanged.
                String remoteDir = multipleResult.getRemoteDir() == null ?
                    getContext().getRemoteDirectory() : multipleResult.getRemoteDir();
                // The recursive flag is passed through unchanged to mget.
                conn.getClient().mget(
                    multipleResult.getLocalDir(), 
                    remoteDir, 
                    filter, 
                    multipleResult.isRecursive()); 
                
                // set the result - success
                multipleResult.setSuccessful(true);
                
                // completed successfully
                setState(TaskState.COMPLETED_SUCCESS_STATE);
                
                // mark connection as recently used
                conn.setLastUsedTime(System.currentTimeMillis());
            }
        }
        catch (Throwable t) {
            // A failure partway through mget still reports the whole task as failed.
            logger.error(toString() + " failed", t);
            multipleResult.setThrowable(t);
            setState(TaskState.COMPLETED_FAILURE_STATE);
        }        
            
        // mark result as complete and release thread on which
        // the API call is waiting
        multipleResult.notifyComplete();

        // sets the local context  - this is the state
        // of the FTPClient during this context, so if
        // the user calls any methods on FTPClient in the
        // callback, this is what they will effect
        multipleResult.setLocalContext(getContext());
        
        
        // callback to application
        if (callback != null) {
            try {
                // Called on success, failure and cancellation alike.
                callback.onDownloadMultiple(multipleResult);
            }
            catch (Throwable th) {
                // notify only
                taskProcessor.notifyErrorListeners(multipleResult, th);
            }
        }
        
        // unset local context to prevent accidental misuse
        multipleResult.setLocalContext(null);
        try {
            // if user didn't call this, call it now
            if (!multipleResult.endAsyncCalled()) {
                multipleResult.endAsync();
            }
        }
        catch (Throwable th) {
            // notify only
            taskProcessor.notifyErrorListeners(multipleResult, th);
        }
    }
}
