package com.enterprisedt.net.ftp.ssh;

import com.enterprisedt.net.ftp.FTPProgressMonitor;
import com.enterprisedt.net.j2ssh.FileTransferProgress;

/**
 * Implementation of j2ssh <code>FileTransferProgress</code>, which 
 * simply monitors transfer progress and fires off notifications to another
 * <code>FTPProgressMonitor</code> when the last reported count exceeds a 
 * threshold (default 64K).
 * <p>
 * A final notification is always received on completed, to ensure it is notified 
 * of total amount transferred.
 */
class TransferProgressAdapter implements FileTransferProgress
{
    /**
     * Only notify when the total counter exceeds this threshold
     */
    private long reportThreshold = 64*1024-1;
    
    /**
     * lastReported is the byte count at the last notification. bytesProgressed is the latest count
     * seen.
     */
    private long lastReported = 0;
    private long bytesProgressed = 0;
    private boolean cancelled;
    
    /**
     * Callback object
     */
    private FTPProgressMonitor monitor;
    
    /**
     * @return Returns the monitor.
     */
    public FTPProgressMonitor getMonitor()
    {
        return monitor;
    }


    /**
     * @param monitor  The monitor to set.
     */
    public void setMonitor(FTPProgressMonitor monitor)
    {
        this.monitor = monitor;
    }

    /**
     * @return Returns the reportThreshold.
     */
    public long getReportThreshold()
    {
        return reportThreshold;
    }


    /**
     * @param reportThreshold  The reportThreshold to set.
     */
    public void setReportThreshold(long reportThreshold)
    {
        this.reportThreshold = reportThreshold;
    }

    /**
     * Reset last reported bytes so final completed count really is the final 
     * completed count
     */
    public void started(long bytesTotal, String remoteFile)
    {
        // Only lastReported is reset here. bytesProgressed keeps its value until progressed() is
        // next called.
        lastReported = 0;
    }

    public synchronized boolean isCancelled()
    {
        return cancelled;
    }

    /**
     * Causes current transfer to be cancelled
     */
    public synchronized void cancel()
    {
        // The cancel state is guarded by this object's lock, but progress fields are not.
        cancelled = true;
    }

    /**
     * Reset to un-cancelled state
     */
    public synchronized void unCancel()
    {
        cancelled = false;
    }

    /**
     * Calls bytesTransferred() on the user's monitor if the difference between 
     * the last reported total and this one reaches the threshold
     */
    public void progressed(long bytesSoFar)
    {
        bytesProgressed = bytesSoFar;
        
        // If attached to a monitor and we've reached the threshold, notify
        if(monitor != null) {            
            long diff = bytesSoFar - lastReported;
            // With the default threshold of 65535, progress calls at 65536 and then 131072 each
            // give a difference of 65536, so both notify.
            if(diff >= reportThreshold) {
                monitor.bytesTransferred(bytesSoFar);
                lastReported = bytesSoFar;
            }
        }        
    }

    /**
     * Notify the end of the transfer with a final callback
     */
    public void completed()
    {
        if(monitor != null) {
            // This fires even if the same count was just reported, so the monitor always sees a
            // final total.
            monitor.bytesTransferred(bytesProgressed);
        }
        
        lastReported = 0;
    }

}
