/*
 * Sets a remote file's modification time asynchronously on a pooled FTPConnection and records
 * either success or the caught Throwable on a ModifiedTimeResult. run marks the task as running,
 * configures the connection, and stops quietly if the state has changed since. Otherwise it calls
 * setModTime. It then notifies completion, runs the optional callback with the task context
 * attached, and calls endAsync if it has not been called, sending any error from either step to
 * the processor's error listeners.
 */
package com.enterprisedt.net.ftp.async.internal;

import com.enterprisedt.net.ftp.async.AsyncCallback;
import com.enterprisedt.net.ftp.async.ModifiedTimeResult;
import com.enterprisedt.util.debug.Logger;

public class SetModifiedTimeTask extends Task {

    /**
     * logger
     */
    private static Logger logger = Logger.getLogger("SetModifiedTimeTask");
    
    private ModifiedTimeResult result;
    private AsyncCallback.SetModifiedTime callback;
    
    public SetModifiedTimeTask(FTPTaskProcessor taskProcessor, ModifiedTimeResult result, 
            AsyncCallback.SetModifiedTime callback) {
        super(taskProcessor, TaskType.MODIFIED_TIME, result);
        this.result = result;
        this.callback = callback;
    }

    @Override
    public void run(FTPConnection conn) {
        setState(TaskState.RUNNING_STATE);
        
        try {
            configureConnection(conn);
            
            if (!getState().equals(TaskState.RUNNING_STATE)) {
                logger.debug("Task cancelled [" + toString() + "]");       
            }
            else {
                // Only the file name goes through conn.convertPath; the modified time is passed on
                // unchanged.
                conn.getClient().setModTime(
                        conn.convertPath(result.getRemoteFileName()), 
                        result.getModifiedTime());
                result.setSuccessful(true);
                setState(TaskState.COMPLETED_SUCCESS_STATE);
                conn.setLastUsedTime(System.currentTimeMillis());
            }
        }
        catch (Throwable t) {
            // A failure here is stored on the result and in the task state but is not logged.
            result.setThrowable(t);
            setState(TaskState.COMPLETED_FAILURE_STATE);
        }
        
        // notify task result complete
        result.notifyComplete();

        // call callback method, catching all throwables
        result.setLocalContext(getContext());
        if (callback != null) {
            try {
                callback.onSetModifiedTime(result);
            }
            catch (Throwable t) {
                taskProcessor.notifyErrorListeners(result, t);
            }
        }
        // The local context is attached to the result only while the callback runs.
        result.setLocalContext(null);
        
        // call endAsync() if the user didn't
        try {
            if (! result.endAsyncCalled())
                result.endAsync();
        }
        catch(Throwable t) {
            taskProcessor.notifyErrorListeners(result, t);
        }
    }

    @Override
    public String toString() {
        // The type name gets a Set prefix, so id 3 with file x.txt gives 3, a colon, Set plus the
        // type name, then [x.txt].
        return getId() + ":Set" + getTaskType().getName() + 
            "[" + result.getRemoteFileName() + "]";
    }

}
