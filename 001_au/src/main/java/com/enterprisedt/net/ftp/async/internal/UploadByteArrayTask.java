/*
 * Uploads an in-memory byte array to one remote file over a pooled connection, then reports
 * completion through the result, the optional callback and endAsync. run marks the task running,
 * configures the connection, and skips the upload if the state is no longer running. It then hooks
 * up progress monitoring and puts the bytes, appending only when the write mode is APPEND. A
 * failure in any step, including configuration, is logged and stored on the result instead of
 * being thrown. The result is marked complete before the callback runs, and the task context is
 * placed on the result only while the callback runs.
 */
package com.enterprisedt.net.ftp.async.internal;

import com.enterprisedt.net.ftp.WriteMode;
import com.enterprisedt.net.ftp.async.AsyncCallback;
import com.enterprisedt.net.ftp.async.UploadByteArrayResult;
import com.enterprisedt.util.debug.Logger;

/**
 * Task for uploading a local byte array to a remote file
 */
public class UploadByteArrayTask extends SingleTransferTask {

    private static Logger log = Logger.getLogger("UploadByteArrayTask");

    /**
     * Optional upload callback
     */
    private AsyncCallback.UploadByteArray callback;

    /**
     * Specific UploadByteArrayResult
     */
    private UploadByteArrayResult byteArrayResult;

    public UploadByteArrayTask(
        FTPTaskProcessor taskProcessor,
        UploadByteArrayResult result,
        AsyncCallback.UploadByteArray callback) {
        super(taskProcessor, result, TaskType.UPLOAD);
        this.callback = callback;
        this.byteArrayResult = result;

    }

    public String toString() {
        return (
            getId()
                + ":"
                + getTaskType().getName()
                + "[bytearray => "
                + byteArrayResult.getRemoteFileName()
                + "]");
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
                // This must precede put so that the client's start, progress and complete events
                // reach this task's monitors and the connection listener.
                this.setupProgressMonitoring(this.byteArrayResult.getNotifyInterval());

                // perform upload
                boolean append = this.byteArrayResult.getWriteMode().equals(WriteMode.APPEND);
                // Every mode other than APPEND, including RESUME, is passed as append=false.
                // Unlike the file upload task, no resume call is made first.
                conn.getClient().put(this.byteArrayResult.getLocalBytes(), 
                        conn.convertPath(this.byteArrayResult.getRemoteFileName()), append);

                byteArrayResult.setSuccessful(true);
                setState(TaskState.COMPLETED_SUCCESS_STATE);
                
                // remember the last used time for this connection
                conn.setLastUsedTime(System.currentTimeMillis());
            }
        }
        catch (Throwable t) {
            log.error(toString() + " failed (releasing lock)", t);
            result.setThrowable(t);
            setState(TaskState.COMPLETED_FAILURE_STATE);
            
        }

        // notify result object
        result.notifyComplete();

        // notify callback
        result.setLocalContext(getContext());
        // A callback exception goes to the processor's error listeners, so it cannot prevent the
        // endAsync step below.
        if (this.callback != null) {
            try {
                this.callback.onUploadByteArray(this.byteArrayResult);
            }
            catch (Throwable t) {
                this.taskProcessor.notifyErrorListeners(
                    this.result,
                    t);
            }
        }

        // end async result, unless already done in the callback
        result.setLocalContext(null);
        try {
            // Skipped when the callback already ended the result, so endAsync is not called twice
            // on it.
            if (!this.byteArrayResult.endAsyncCalled()) {
                this.byteArrayResult.endAsync();
            }
        }
        catch (Throwable t) {
            this.taskProcessor.notifyErrorListeners(
                this.result,
                t);
        }

    }
}
