/*
 * Runs one asynchronous rename on a pooled FTPConnection and reports the outcome through a
 * RenameResult. run marks the task as running, prepares the connection and its free connections'
 * remote directories, then renames and marks success unless the state has changed meanwhile. Any
 * Throwable is logged and stored on the result as a failure. In every outcome, waiters are then
 * notified, the optional callback runs with the task context attached, and endAsync is called if
 * it has not been already; errors from the callback or endAsync go to the processor's error
 * listeners instead of being thrown.
 */
package com.enterprisedt.net.ftp.async.internal;

import com.enterprisedt.net.ftp.async.AsyncCallback;
import com.enterprisedt.net.ftp.async.RenameResult;
import com.enterprisedt.util.debug.Logger;

public class RenameTask extends Task {

    /**
     * logger
     */
    private static Logger logger = Logger.getLogger("RenameTask");
    
    private RenameResult result;
    private AsyncCallback.Rename callback;
    
    public RenameTask(FTPTaskProcessor taskProcessor, RenameResult result,
            AsyncCallback.Rename callback) {
        super(taskProcessor, TaskType.RENAME, result);
        this.result = result;
        this.callback = callback;
    }

    @Override
    public void run(FTPConnection conn) {
        setState(TaskState.RUNNING_STATE);
        
        try {
            configureConnection(conn);
            
            // configure the remote directories of the free connections
            configureFreeConnRemoteDirs();
            
            // The state is checked again after connection setup because it can leave RUNNING_STATE
            // in the meantime; if it has, no rename is sent, success is never set and the state is
            // left as it is.
            if (!getState().equals(TaskState.RUNNING_STATE)) {
                logger.debug("Task cancelled [" + toString() + "]");       
            }
            else {
                conn.getClient().rename(result.getFromFileName(), result.getToFileName());
                result.setSuccessful(true);
                setState(TaskState.COMPLETED_SUCCESS_STATE);
                // On this path the last-used time is updated only after a successful rename.
                conn.setLastUsedTime(System.currentTimeMillis());
            }
        }
        catch (Throwable t) {
            logger.error(toString() + " failed", t);
            result.setThrowable(t);
            setState(TaskState.COMPLETED_FAILURE_STATE);
        }
        
        // notify task result complete
        result.notifyComplete();
        
        // call callback method, catching all throwables
        result.setLocalContext(getContext());
        // Callback exceptions are caught so that clearing the context and the endAsync step below
        // still run.
        if (callback != null) {
            try {
                callback.onRename(result);
            }
            catch (Throwable t) {
                taskProcessor.notifyErrorListeners(result, t);
            }
        }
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
        // For id 7 renaming a.txt to b.txt this gives 7, a colon, the task type name, then
        // [a.txt=>b.txt].
        StringBuffer buffer = new StringBuffer(getId() + ":" + getTaskType().getName());
        buffer.append("[").append(result.getFromFileName()).append("=>").append(result.getToFileName());
        buffer.append("]");
        return buffer.toString();
    }
}
