package com.enterprisedt.net.ftp.async.internal;

import com.enterprisedt.net.ftp.FTPClient;
import com.enterprisedt.net.ftp.FTPOutputStream;
import com.enterprisedt.net.ftp.FTPProgressMonitorEx;
import com.enterprisedt.net.ftp.FileTransferOutputStream;
import com.enterprisedt.net.ftp.Protocol;
import com.enterprisedt.net.ftp.TransferDirection;
import com.enterprisedt.net.ftp.WriteMode;
import com.enterprisedt.net.ftp.async.AsyncCallback;
import com.enterprisedt.net.ftp.async.UploadStreamResult;
import com.enterprisedt.net.ftp.ssh.SSHFTPClient;
import com.enterprisedt.net.ftp.ssh.SSHFTPOutputStream;
import com.enterprisedt.util.debug.Logger;

/**
 * Task for uploading to a remote file from an output stream
 */
public class UploadStreamTask extends SingleTransferTask implements FTPProgressMonitorEx {

    private static Logger log = Logger.getLogger("UploadStreamTask");
    
    /**
     * Optional upload callback
     */
    private AsyncCallback.UploadStream callback;

    /**
     * Specific UploadStreamResult
     */
    private UploadStreamResult streamResult;
    
    /**
     * Lock used to make task sleep until stream upload complete
     */
    private Object lock = new Object();
    
    /**
     * Set when finished uploading stream
     */
    private boolean transferDone = false;
    
    /**
     * run blocks the task thread until the stream reports transfer complete. The user writes to
     * the stream from the callback or from another thread.
     */
    public UploadStreamTask(FTPTaskProcessor taskProcessor, UploadStreamResult result, 
           AsyncCallback.UploadStream callback) {
        super(taskProcessor, result, TaskType.UPLOAD);
        this.callback = callback;
        this.streamResult = result;

    }
    
    public String toString(){
        return (getId() + ":" + getTaskType().getName() + "[stream => " + streamResult .getRemoteFileName()+ "]");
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
                // set up progress monitoring, if specified
                this.setupProgressMonitoring(this.streamResult.getNotifyInterval());

                // get an output stream on the given file
                FileTransferOutputStream destination;
                boolean append = this.streamResult.getWriteMode().equals(WriteMode.APPEND);
                
                // get an FTP or SFTP output stream, depending on protocol
                if (getContext().getProtocol().equals(Protocol.SFTP)) {
                    destination = new SSHFTPOutputStream(
                            (SSHFTPClient)conn.getClient(),
                            conn.convertPath(streamResult.getRemoteFileName()), append);

                    // set the progress monitor
                    ((SSHFTPOutputStream)destination).setMonitor(this, conn.getClient().getMonitorInterval());
                }
                else {
                    destination = new FTPOutputStream(
                            (FTPClient)conn.getClient(), 
                            conn.convertPath(streamResult.getRemoteFileName()), append);

                    // set the progress monitor
                    ((FTPOutputStream)destination).setMonitor(this, conn.getClient().getMonitorInterval());
                }
                
                // store the stream on the result
                this.streamResult.setOutputStream(destination);
                // The context stays set through both callbacks and is cleared only just before
                // endAsync.
                result.setLocalContext(getContext());
                
                // notify the callback immediately, to allow user to write immediately
                if (this.callback != null) {
                    // This runs on the task thread before the wait. If the callback writes and
                    // closes the stream itself, transferDone is already true and the wait is
                    // skipped. If the callback throws, the task fails through the catch below.
                    this.callback.onUploadingStream(destination, this.streamResult);
                }
                
                // pause this thread until the OutputStream is closed when transfer
                // is complete
                synchronized(lock) {
                    try {
                        // transferDone is read under the same lock that transferComplete uses, so
                        // a close that happens before the wait is not missed.
                        if (!transferDone) {
                            log.debug("Waiting until stream transfer complete");
                            // Only transferComplete wakes this thread. The task stays blocked
                            // until the stream is finished.
                            lock.wait();
                            log.debug("Lock released");
                        }
                        result.setSuccessful(true);                        
                        setState(TaskState.COMPLETED_SUCCESS_STATE);
                    }
                    catch (InterruptedException e) {
                        // log it and carry on
                        log.error("Wait for task completion", e);
                    }
                }                
                
                // remember the last used time for this connection
                conn.setLastUsedTime(System.currentTimeMillis());
            }
        }
        catch (Throwable t) {
            log.error(toString() + " failed (releasing lock)", t);
            result.setThrowable(t); 
            setState(TaskState.COMPLETED_FAILURE_STATE);
            
            // let the callback know about failure of output stream in case it
            // is waiting on it
            ((UploadStreamResult)result).setOutputStreamFailure(t);           
        }

        // notify result object
        result.notifyComplete();
        
        // notify our callback
        if (this.callback != null) {
            try {
                // This is the completion callback, distinct from onUploadingStream above.
                this.callback.onUploadStream(this.streamResult);
            }
            catch (Throwable t){
                this.taskProcessor.notifyErrorListeners(this.result, t);
            }
        }
        
        // end async result, unless already done in the callback
        result.setLocalContext(null);
        try {
            if (!this.streamResult.endAsyncCalled()) {
                this.streamResult.endAsync();
            }
        }
        catch (Throwable t){
            this.taskProcessor.notifyErrorListeners(this.result, t);
        }

    }

    /**
     * Overridden so that neither the monitors nor the connection listener get a start event for
     * stream uploads. Only the log line is written.
     */
    public void transferStarted(TransferDirection transferType, String remoteFile) {
        log.debug("Stream transfer started [" + remoteFile + "]");
    }

    /**
     * Replaces the base completion notice. It wakes the waiting run instead of notifying monitors
     * or the connection listener. notifyAll under the lock pairs with the wait in run.
     */
    public void transferComplete(TransferDirection transferType, String remoteFile) {
        synchronized(lock) {
            log.debug("Stream transfer complete - notifying task [" + remoteFile + "]");
            transferDone = true;
            lock.notifyAll();
        }        
    }    
    
}
