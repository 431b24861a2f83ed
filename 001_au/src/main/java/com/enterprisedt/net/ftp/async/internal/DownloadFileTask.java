package com.enterprisedt.net.ftp.async.internal;

import com.enterprisedt.net.ftp.WriteMode;
import com.enterprisedt.net.ftp.async.AsyncCallback;
import com.enterprisedt.net.ftp.async.DownloadFileResult;
import com.enterprisedt.util.debug.Logger;

/**
 * Task for downloading a file from the server.  Callback is notified 
 * with the same result object.
 *
 */
public class DownloadFileTask extends SingleTransferTask 
{
    /** logging category */
    private static Logger logger = Logger.getLogger("DownloadFileTask");

    /** the callback */
    private AsyncCallback.DownloadFile callback;
    
    /** the result object */
    private DownloadFileResult fileResult;
    
    /**
     * Construct with the result and callback object
     * 
     * @param result transfer result
     * @param callback application callback
     */
    public DownloadFileTask(
        FTPTaskProcessor taskProcessor, 
        DownloadFileResult result,
        AsyncCallback.DownloadFile callback)
    {
        // result (inherited) and fileResult refer to one object. fileResult gives typed access to
        // the local file name and write mode.
        super(taskProcessor, result, TaskType.DOWNLOAD);
        this.fileResult = result;
        this.callback = callback;
    }

    /**
     * {@inheritDoc}
     */
    public String toString()
    {
        return this.getId() + ":" +  this.getTaskType().getName() 
            + "[" + result.getRemoteFileName() 
            + "=>" + fileResult.getLocalFileName() + "]";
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
                // Cancelled before transfer: no local file is written, and the result is neither
                // successful nor failed.
                logger.debug("Task cancelled [" + toString() + "]");
            }
            else {
                // set up the monitor
                setupProgressMonitoring(result.getNotifyInterval());
        
                // resume download if requested - set before get()
                if (fileResult.getWriteMode().equals(WriteMode.RESUME)) {
                    // Only WriteMode.RESUME triggers resume(); every other mode does a plain
                    // get(). A null write mode throws here and the task fails.
                    logger.debug("Resuming transfer");
                    conn.getClient().resume();
                }
                
                // do transfer
                conn.getClient().get(
                    fileResult.getLocalFileName(), 
                    conn.convertPath(result.getRemoteFileName()));
                
                // set the result - success
                result.setSuccessful(true);
                
                // completed successfully
                setState(TaskState.COMPLETED_SUCCESS_STATE);
                
                // mark connection as recently used
                conn.setLastUsedTime(System.currentTimeMillis());
            }
        }
        catch (Throwable t) {
            // Any failure of resume(), get() or path conversion lands here, and the result carries
            // the throwable.
            logger.error(toString() + " failed", t);
            result.setThrowable(t);
            setState(TaskState.COMPLETED_FAILURE_STATE);
        }        
            
        // mark result as complete and release thread on which
        // the API call is waiting
        result.notifyComplete();

        // sets the local context  - this is the state
        // of the FTPClient during this context, so if
        // the user calls any methods on FTPClient in the
        // callback, this is what they will effect
        result.setLocalContext(getContext());
        
        
        // callback to application
        if (callback != null) {
            try {
                // Runs whatever the outcome, with the local context set so calls on the client
                // inside the callback act on this task's state.
                callback.onDownloadFile(fileResult);
            }
            catch (Throwable th) {
                // notify only
                taskProcessor.notifyErrorListeners(result, th);
            }
        }
        
        // unset local context to prevent accidental misuse
        result.setLocalContext(null);
        try {
            // if user didn't call this, call it now
            if (!result.endAsyncCalled()) {
                // Runs only if neither the caller nor the callback already ended the async call.
                fileResult.endAsync();
            }
        }
        catch (Throwable th) {
            // notify only
            taskProcessor.notifyErrorListeners(result, th);
        }
    }
}
