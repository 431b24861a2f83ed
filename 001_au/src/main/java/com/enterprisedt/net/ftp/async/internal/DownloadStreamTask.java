package com.enterprisedt.net.ftp.async.internal;

import com.enterprisedt.net.ftp.FTPClient;
import com.enterprisedt.net.ftp.FTPInputStream;
import com.enterprisedt.net.ftp.FileTransferInputStream;
import com.enterprisedt.net.ftp.Protocol;
import com.enterprisedt.net.ftp.TransferDirection;
import com.enterprisedt.net.ftp.async.AsyncCallback;
import com.enterprisedt.net.ftp.async.DownloadStreamResult;
import com.enterprisedt.net.ftp.ssh.SSHFTPClient;
import com.enterprisedt.net.ftp.ssh.SSHFTPInputStream;
import com.enterprisedt.util.debug.Logger;

/**
 * Task for downloading a file from the server.  Callback is notified 
 * with the same result object.
 *
 */
public class DownloadStreamTask extends SingleTransferTask 
{
    /** logging category */
    private static Logger logger = Logger.getLogger("DownloadStreamTask");

    /** the callback */
    private AsyncCallback.DownloadStream callback;
    
    /** the result object */
    private DownloadStreamResult streamResult;
        
    /** lock to signal completion of transfer */
    private Object lock = new Object();
    
    /** flag set to true when stream transfer completed */
    private boolean streamDone = false;
    
    /**
     * Construct with the result and callback object
     * 
     * @param result transfer result
     * @param callback application callback
     */
    public DownloadStreamTask(
        FTPTaskProcessor taskProcessor, 
        DownloadStreamResult result,
        AsyncCallback.DownloadStream callback)
    {
        // result and streamResult are the same object; the superclass type is cast back where
        // stream setters are needed.
        super(taskProcessor, result, TaskType.DOWNLOAD);
        this.callback = callback;
        this.streamResult = result;
    }

    /**
     * {@inheritDoc}
     */
    public String toString()
    {
        return this.getId() + ":" +  this.getTaskType().getName() 
            + "[" + result.getRemoteFileName() 
            + "=>stream]";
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
                // When cancelled, no stream is opened and onDownloadingStream is never called;
                // only onDownloadStream runs below.
                logger.debug("Task cancelled [" + toString() + "]");
            }
            else {
                // set up the monitor
                setupProgressMonitoring(result.getNotifyInterval());
        
                // get streams
                FileTransferInputStream in = null;
                // The stream type follows the context's protocol. The client cast must match it,
                // or the ClassCastException fails the task.
                if (getContext().getProtocol().equals(Protocol.SFTP)) {
                    SSHFTPInputStream sshIn = new SSHFTPInputStream((SSHFTPClient) conn.getClient(), 
                        conn.convertPath(result.getRemoteFileName()));
                    // This task is the stream's monitor, so its transferComplete() is what wakes
                    // the wait below.
                    sshIn.setMonitor(this, conn.getClient().getMonitorInterval());
                    in = sshIn;
                }
                else {
                    FTPInputStream ftpIn = new FTPInputStream((FTPClient) conn.getClient(), 
                        conn.convertPath(result.getRemoteFileName()));
                    ftpIn.setMonitor(this, conn.getClient().getMonitorInterval());
                    in = ftpIn;
                }
                
                // set the result before calling callback
                ((DownloadStreamResult) result).setInputStream(in);
                
                // call callback - in callback, streams will be accessed
                result.setLocalContext(getContext());
                // The stream is handed over on this thread. With no callback, the wait below ends
                // only if something else completes the stream.
                if (callback != null) {
                    callback.onDownloadingStream(in, (DownloadStreamResult) result);
                }
                
                // wait until transferComplete() callback received
                synchronized(lock) {
                    try {
                        // The flag is checked under the lock so a completion that happened during
                        // the callback is not missed and wait() never blocks forever.
                        if (!streamDone) {
                            logger.debug("Waiting until stream transfer complete");
                            lock.wait();
                            logger.debug("Lock released");
                        }
                    
                        // set the result - success
                        result.setSuccessful(true);
                        // Success is recorded only after the stream reports completion, not when
                        // the callback returns.
                        setState(TaskState.COMPLETED_SUCCESS_STATE);
                    } 
                    catch (InterruptedException ex) {
                        logger.error("Wait for task completion", ex);
                    } 
                }
                
                // mark connection as recently used
                conn.setLastUsedTime(System.currentTimeMillis());
            }
        }
        catch (Throwable t) {
            // Streams that failed before or during opening are reported both as the task throwable
            // and as the input-stream failure.
            logger.error(toString() + " failed (releasing lock)", t);
            result.setThrowable(t);
            setState(TaskState.COMPLETED_FAILURE_STATE);
            ((DownloadStreamResult) result).setInputStreamFailure(t);
        }        
            
        // mark result as complete and release thread on which
        // the API call is waiting
        result.notifyComplete();
        
        // callback to application
        if (callback != null) {
            try {
                // A second callback after completion. Its local context is set only if the stream
                // was opened above.
                callback.onDownloadStream(streamResult);
            }
            catch (Throwable th) {
                // notify only
                taskProcessor.notifyErrorListeners(result, th);
            }
        }
        result.setLocalContext(null);
        try {
            // if user didn't call this, call it now
            if (!streamResult.endAsyncCalled()) {
                streamResult.endAsync();
            }
        }
        catch (Throwable th) {
            // notify only
            taskProcessor.notifyErrorListeners(result, th);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void transferComplete(TransferDirection direction, String details)
    {
        // Same lock as the waiting thread, so setting the flag and notifying cannot fall between
        // its check and its wait().
        synchronized(lock) {
            // Superclass handling completes before the waiting thread is released.
            super.transferComplete(direction, details);
            logger.debug("Stream transfer complete - notifying task [" + details + "]");
            
            // update flag to indicate completion
            streamDone = true;
            
            // notify to release wait()ing thread
            lock.notifyAll();
        }
    }

}
