package com.enterprisedt.net.ftp.async.internal;

import com.enterprisedt.net.ftp.FTPProgressMonitorEx;
import com.enterprisedt.net.ftp.TransferDirection;
import com.enterprisedt.net.ftp.async.AsyncResult;
import com.enterprisedt.util.debug.Logger;

/**
 * Common superclass to upload or download multiple files where the 
 * progress needs to be monitored
 */
public abstract class MultipleTransferTask extends Task
    implements FTPProgressMonitorEx {
    /**
     * Logger for this class
     */
    private static Logger log = Logger.getLogger("MultipleTransferTask");

    /**
     * Last current file reported to progress monitor
     */
    private String currentFile;

    /**
     * Create a task 
     * @param taskProcessor parent
     * @param result upload result
     * @param type type of task to execute
     */
    public MultipleTransferTask(FTPTaskProcessor taskProcessor, AsyncResult result,
        TaskType type) {
        // Subclasses are the tasks that transfer several files and need per-file progress reported
        // to the connection's listener.
        super(taskProcessor, type, result);
    }

    /**
     * Set up the progress monitoring. Sets the progress
     * monitor and monitor interval.
     * @param monitorInterval interval in bytes 
     */
    protected void setupProgressMonitoring(long monitorInterval) {
        // This requires the task's connection to be set already. The task registers itself as the
        // client's monitor, and the interval is the number of bytes between bytesTransferred()
        // calls.
        connection.getClient().setProgressMonitorEx(this);
        connection.getClient().setMonitorInterval(monitorInterval); 
    }

    /**
     * Configure the given connection for multiple uploads. For the moment,
     * this just means sleeping configuration.
     * @param conn connection to configure
     */
    public void configureMultipleUploads(FTPConnection conn) {
        // configure sleeping
        boolean sleepEnabled = conn.getContext().isSleepEnabled();
        // The settings are read from the connection's own context each time. When sleeping is
        // disabled, the count and sleep time are left as they were.
        conn.getClient().setSleepEnabled(sleepEnabled);
        if (sleepEnabled) {
            log.debug("Sleeping during multi-transfers is enabled");
            conn.getClient().setCountBeforeSleep(conn.getContext().getCountBeforeSleep());
            conn.getClient().setSleepTime(conn.getContext().getSleepTime());
        }
    }

    /**
     * A new transfer is starting
     */
    public void transferStarted(TransferDirection direction,
        String remoteFile) {
        // The file name is kept so bytesTransferred() can name it. It stays null until the first
        // transfer starts.
        this.currentFile = remoteFile;
        // With no listener, start events are dropped. The direction chooses the download or the
        // upload notification.
        if (connection.getListener() != null) {
            if (direction.equals(TransferDirection.DOWNLOAD))
                connection.getListener().downloadStarted(connection
                    .getClient().getId(), remoteFile);
            else
                connection.getListener().uploadStarted(connection
                    .getClient().getId(), remoteFile);
        }
    }

    /**
     * The transfer has completed
     */
    public void transferComplete(TransferDirection direction,
        String remoteFile) {
        if (connection.getListener() != null) {
            if (direction.equals(TransferDirection.DOWNLOAD))
                connection.getListener().downloadCompleted(connection
                    .getClient().getId(), remoteFile);
            else
                connection.getListener().uploadCompleted(connection
                    .getClient().getId(), remoteFile);
        }    
    }

    /**
     * Monitor number of bytes transferred
     */
    public void bytesTransferred(long bytesTransferred) {
        // Progress is reported against the last started file, under the client's id.
        if (connection.getListener() != null) {
            connection.getListener().bytesTransferred(connection
                .getClient().getId(), currentFile, bytesTransferred);            
        } 
    }
}
