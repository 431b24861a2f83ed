/*
 * Base for tasks that move one file's data. It acts as the FTP client's progress monitor and
 * passes each transfer event to two kinds of listener: the AsyncEventListener monitors registered
 * on this task, and the connection's listener when one is set. A subclass's run must call
 * setupProgressMonitoring only after configureConnection, because that is where the connection
 * field these methods read gets assigned. Byte-count events are throttled by the result's minimum
 * notify period, counted from the start event or the last forwarded event. cancel discards a
 * pending task outright but can only request interruption of a running one.
 */
package com.enterprisedt.net.ftp.async.internal;

import com.enterprisedt.net.ftp.FTPProgressMonitorEx;
import com.enterprisedt.net.ftp.TransferDirection;
import com.enterprisedt.net.ftp.async.AsyncEventListener;
import com.enterprisedt.net.ftp.async.RemoteFileResult;
import com.enterprisedt.util.debug.Logger;

import java.util.Vector;

/**
 * Base class for single file transfer tasks (e.g. Upload, Download)
 */
public abstract class SingleTransferTask extends Task implements FTPProgressMonitorEx {
    
    private static Logger logger = Logger.getLogger("SingleTransferTask");
    
    /**
     * Progress monitors for a single data transfer.
     */
    protected Vector monitors = new Vector();
    /**
     * The same result object given to Task's constructor, kept here as a RemoteFileResult so
     * events can pass it to monitors and read its notify period and remote file name.
     */
    protected RemoteFileResult result;
    /**
     * Time in milliseconds of the start event or the last forwarded byte-count event. It is 0
     * until transferStarted runs, so a byte event before any start event passes the period check
     * for any realistic period.
     */
    protected long lastNotifyTime = 0;
    
    SingleTransferTask(FTPTaskProcessor taskProcessor, RemoteFileResult result, TaskType taskType) {
        super(taskProcessor, taskType, result);
        this.result = result;
    }
    
    /**
     * Add a progress monitor to be informed of a file transfer start, end
     * and progress events. An individual monitor may be added more than
     * once, and may also be used for multiple tasks.
     * 
     * @param monitor the monitor to be added.
     */
    public void addProgressMonitor(AsyncEventListener monitor) {
        // There is no duplicate check, so a monitor added twice receives every event twice.
        monitors.addElement(monitor);
    }
    
    /**
     * Clear all progress monitors registered using addProgressMonitor. 
     */
    public void clearProgressMonitors() {
        monitors.removeAllElements();
    }
    
    protected Vector getMonitors(){
        return this.monitors;
    }
    
    protected void setupProgressMonitoring(long interval) {
        // Registers this task with the client, which is why the three event methods below get
        // called. The interval goes to the client unchanged, and bytesTransferred applies its own
        // time-based throttle on top of it.
        connection.getClient().setProgressMonitorEx(this);
        connection.getClient().setMonitorInterval(interval);
    }

    public void transferStarted(TransferDirection transferType, String remoteFile) {
        // Starting the clock here holds back the first progress event until a full notify period
        // has passed since the transfer began.
        lastNotifyTime = System.currentTimeMillis();
        for (int i=0; i < monitors.size(); i++)
            ((AsyncEventListener)monitors.elementAt(i)).onTransferStarted(this.result);
        
        // Any direction not equal to DOWNLOAD is reported to the listener as an upload.
        if (connection.getListener() != null) {
            if (transferType.equals(TransferDirection.DOWNLOAD)) {
                connection.getListener().downloadStarted(connection.getClient().getId(), remoteFile);
            }
            else {
                connection.getListener().uploadStarted(connection.getClient().getId(), remoteFile);
            }
        }
    }
    

    public void transferComplete(TransferDirection transferType, String remoteFile) {
        for (int i=0; i < monitors.size(); i++)
            ((AsyncEventListener)monitors.elementAt(i)).onTransferCompleted(this.result);
        
        if (connection.getListener() != null) {
            if (transferType.equals(TransferDirection.DOWNLOAD)) {
                connection.getListener().downloadCompleted(connection.getClient().getId(), remoteFile);
            }
            else {
                connection.getListener().uploadCompleted(connection.getClient().getId(), remoteFile);
            }
        }
    }

    public void bytesTransferred(long total) {
        long time = System.currentTimeMillis();
        // With a 500 ms period, events at 100, 400 and 600 ms after start forward only the one at
        // 600. lastNotifyTime then becomes 600, so the next event forwarded must come at 1100 or
        // later. Skipped totals are not replayed, so the final byte count may never reach
        // listeners through this path.
        if ((time - lastNotifyTime) >= this.result.getMinTransferNotifyPeriod()) {
            lastNotifyTime = time;
            for (int i=0; i < monitors.size(); i++)
                ((AsyncEventListener)monitors.elementAt(i)).onTransferredBytes(this.result, total);
            
            if (connection.getListener() != null) {
                connection.getListener().bytesTransferred(connection.getClient().getId(), 
                                                          result.getRemoteFileName(), total);
            }
        }
    }
    
    /**
     * Returns true only for a pending task, which becomes discarded. A running task is marked
     * interrupted and its client transfer is cancelled, but false is returned. The subclass run
     * methods check for a state that is no longer running after configureConnection and then skip
     * the transfer.
     */
    public synchronized boolean cancel() {
        
        TaskState state = getState();
        
        logger.debug("cancel called for task id=" + getId() + ",state=" + state.getState());
        
        if (state.equals(TaskState.PENDING_STATE)) {
            logger.debug("Discarding task");
            setState(TaskState.DISCARDED_STATE);
            return true;
        }
        else if (state.equals(TaskState.RUNNING_STATE)) {
            setState(TaskState.INTERRUPTED_STATE);
            if (connection.getClient() != null) {
                logger.debug("Interrupting transfer");
                connection.getClient().cancelTransfer(); 
            }
            return false;
        }
        else {
            return false;
        }
    }
    
}
