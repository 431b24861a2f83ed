/*
 * Runs one size query on a pooled connection and reports it through the result object, then the
 * optional callback, then endAsync. run marks the task running, configures the connection, and
 * skips the query if the state is no longer running afterwards. Any failure, including one during
 * configuration, is stored on the result instead of being thrown. The result is marked complete
 * before the callback runs, and the task's context sits on the result only while the callback
 * runs.
 */
package com.enterprisedt.net.ftp.async.internal;

import com.enterprisedt.net.ftp.async.AsyncCallback;
import com.enterprisedt.net.ftp.async.SizeResult;
import com.enterprisedt.util.debug.Logger;

/**
 * Task that executes a size request.
 */
public class SizeTask extends Task {
    
    private static Logger log = Logger.getLogger("SizeTask");
    
    private SizeResult sizeResult;
    
    /**
     * Optional callback
     */
    private AsyncCallback.Size callback;
    
    public SizeTask(FTPTaskProcessor taskProcessor, SizeResult result, 
            AsyncCallback.Size callback) {
        super(taskProcessor, TaskType.SIZE, result);
        sizeResult = result;
        this.callback = callback;
    }
    
    public void run(FTPConnection conn){
        setState(TaskState.RUNNING_STATE);
        try {
            configureConnection(conn);
            // If the state has changed, no size command is sent, but the completion, callback and
            // endAsync steps below still run.
            if (!getState().equals(TaskState.RUNNING_STATE)) {
                log.debug("Task cancelled [" + toString() + "]");
            }
            else {
                // perform size command
                long size = conn.getClient().size(conn.convertPath(sizeResult.getRemoteFileName()));
                sizeResult.setSize(size);

                sizeResult.setSuccessful(true);
                setState(TaskState.COMPLETED_SUCCESS_STATE);
                conn.setLastUsedTime(System.currentTimeMillis());
            }
        }
        catch (Throwable t) {
            sizeResult.setThrowable(t);
            setState(TaskState.COMPLETED_FAILURE_STATE);
        }
        
        sizeResult.notifyComplete();
        
        sizeResult.setLocalContext(getContext());
        if (this.callback != null) {
            try {
                // An exception from the callback goes to the processor's error listeners, so
                // endAsync below is still reached.
                callback.onSize(sizeResult);
            }
            catch (Throwable t) {
                this.taskProcessor.notifyErrorListeners(this.sizeResult, t);
            }
        }
        
        sizeResult.setLocalContext(null);
        try {
            // Skipped when the callback has already called endAsync on this result.
            if (!sizeResult.endAsyncCalled()) {
                sizeResult.endAsync();
            }
        }
        catch (Throwable t) {
            this.taskProcessor.notifyErrorListeners(this.sizeResult, t);
        }

    }

    public String toString(){
        return getId() + ":" + getTaskType().getName() + "[" + sizeResult.getRemoteFileName() + "]";
    }
   
}
