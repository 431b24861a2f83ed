/*
 * Uploads one local file to a remote path over a pooled connection, with optional resume or
 * append. run marks the task running, configures the connection, and stops short if the state is
 * no longer running. Otherwise it sets up progress monitoring, applies the write mode and calls
 * put. The string put returns replaces the result's remote file name, so the callback and later
 * readers see that value. Failures are logged and stored on the result. Completion is then
 * signalled to the result, the callback and endAsync in that order, with the task context set on
 * the result only while the callback runs.
 */
package com.enterprisedt.net.ftp.async.internal;

import com.enterprisedt.net.ftp.WriteMode;
import com.enterprisedt.net.ftp.async.AsyncCallback;
import com.enterprisedt.net.ftp.async.UploadFileResult;
import com.enterprisedt.util.debug.Logger;

/**
 * Single file upload task.
 */
public class UploadFileTask extends SingleTransferTask {
    
    private static Logger log = Logger.getLogger("UploadFileTask");
    
    /**
     * Optional upload callback
     */
    private AsyncCallback.UploadFile callback;

    /**
     * Specific UploadFileResult
     */
    private UploadFileResult fileResult;

    
    public UploadFileTask(FTPTaskProcessor taskProcessor, UploadFileResult result, 
            AsyncCallback.UploadFile callback) {
        super(taskProcessor, result, TaskType.UPLOAD);
        this.callback = callback;
        this.fileResult = result;

    }
    
    public String toString(){
        return (getId() + ":" + getTaskType().getName() + "[" + fileResult.getLocalFileName() + "=>"+result.getRemoteFileName()+"]");
    }
    
    public void run(FTPConnection conn) {
        
        // update state to running
        setState(TaskState.RUNNING_STATE);
        try {
            
            //connect and configure the connection
            configureConnection(conn);
            
            // if cancelled, make an exit
            if (!getState().equals(TaskState.RUNNING_STATE)) {
                log.debug("Task cancelled [" + toString() + "]");
            }
            else {
                this.setupProgressMonitoring(fileResult.getNotifyInterval());
                
                // resume the transfer if requested
                if (this.fileResult.getWriteMode().equals(WriteMode.RESUME)) {
                    log.debug("Resuming transfer");
                    // Sets the client's resume flag before put, and RESUME is the only mode that
                    // does so.
                    conn.getClient().resume();
                }

                // perform upload
                boolean append = this.fileResult.getWriteMode().equals(WriteMode.APPEND);
                // With RESUME, append is false, so resuming depends only on the flag set above.
                // The returned string replaces the remote name taken from the result.
                String remoteName = conn.getClient().put(fileResult.getLocalFileName(), 
                        conn.convertPath(fileResult.getRemoteFileName()), append);
                
                ((UploadFileResult)result).setRemoteFileName(remoteName);
                fileResult.setSuccessful(true);
                setState(TaskState.COMPLETED_SUCCESS_STATE);
                
                // remember the last used time for this connection
                conn.setLastUsedTime(System.currentTimeMillis());
            }
        }
        catch (Throwable t) {
            // This catches failures from configuration, resume and put alike; each one ends the
            // task in the failure state without rethrowing.
            log.error(toString() + " failed", t);
            fileResult.setThrowable(t);
            setState(TaskState.COMPLETED_FAILURE_STATE);
        }
        
        //notify the result object
        fileResult.notifyComplete();
        
        // notify our callback
        result.setLocalContext(getContext());
        if (this.callback != null) {
            try {
                // A callback exception goes to the processor's error listeners, so endAsync still
                // runs.
                this.callback.onUploadFile(this.fileResult);
            }
            catch (Throwable t){
                this.taskProcessor.notifyErrorListeners(this.result, t);
            }
        }
        
        // end async result, unless already done in the callback
        result.setLocalContext(null);
        try {
            // Skipped when the callback already called endAsync itself.
            if (!this.fileResult.endAsyncCalled()) {
                this.fileResult.endAsync();
            }
        }
        catch (Throwable t){
            this.taskProcessor.notifyErrorListeners(this.result, t);
        }

    }
    
}
