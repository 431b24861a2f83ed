package com.enterprisedt.net.ftp.async.internal;

import com.enterprisedt.net.ftp.async.AsyncCallback;
import com.enterprisedt.net.ftp.async.DownloadByteArrayResult;
import com.enterprisedt.util.debug.Logger;

/**
 * Task for downloading a file from the server to a byte array.  Callback 
 * is notified with the same result object.
 *
 */
public class DownloadByteArrayTask extends SingleTransferTask 
{
    /** logging category */
    private static Logger logger = Logger.getLogger("DownloadByteArrayTask");

    /** the callback */
    private AsyncCallback.DownloadByteArray callback;
    
    /** the result object */
    private DownloadByteArrayResult byteArrayResult;
    
    /**
     * Construct with the result and callback object
     * 
     * @param result transfer result
     * @param callback application callback
     */
    public DownloadByteArrayTask(
        FTPTaskProcessor taskProcessor, 
        DownloadByteArrayResult result,
        AsyncCallback.DownloadByteArray callback)
    {
        // Shares the DOWNLOAD task type with file and stream downloads. toString shows "byteArray"
        // as the destination.
        super(taskProcessor, result, TaskType.DOWNLOAD);
        this.callback = callback;
        this.byteArrayResult = result;
    }

    /**
     * {@inheritDoc}
     */
    public String toString()
    {
        return this.getId() + ":" +  this.getTaskType().getName() 
            + "[" + result.getRemoteFileName() + "=> byteArray]";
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
                // A cancelled task still goes through completion and the callback, with the result
                // neither successful nor holding a throwable.
                logger.debug("Task cancelled [" + toString() + "]");
            }
            else {
                // set up the monitor
                setupProgressMonitoring(result.getNotifyInterval());
        
                // do transfer
                byte[] byteArray = conn.getClient().get(
                    conn.convertPath(result.getRemoteFileName()));
                ((DownloadByteArrayResult)result).setResult(byteArray);
                
                // set the result - success
                result.setSuccessful(true);
                
                // completed successfully
                setState(TaskState.COMPLETED_SUCCESS_STATE);
                
                // mark connection as recently used
                conn.setLastUsedTime(System.currentTimeMillis());
            }
        }
        catch (Throwable t) {
            // On failure setResult is never called, so the result carries no byte array, only the
            // throwable.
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
            // Called on success, failure and cancellation alike, so the callback must check the
            // result itself.
            try {
                callback.onDownloadByteArray(byteArrayResult);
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
                // byteArrayResult and result are the same object, so either reference ends the
                // same async call.
                byteArrayResult.endAsync();
            }
        }
        catch (Throwable th) {
            // notify only
            taskProcessor.notifyErrorListeners(result, th);
        }
    }

}
