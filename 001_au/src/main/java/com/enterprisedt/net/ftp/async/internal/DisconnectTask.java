package com.enterprisedt.net.ftp.async.internal;

import com.enterprisedt.net.ftp.async.AsyncCallback;
import com.enterprisedt.net.ftp.async.DisconnectResult;
import com.enterprisedt.util.debug.Logger;

/**
 * Disconnects the pool and, unless persistent threads were requested, shuts down the task
 * processor. Unlike the transfer tasks it sets no TaskState.
 */
public class DisconnectTask extends Task 
{
    private static Logger logger = Logger.getLogger("DisconnectTask");
    private AsyncCallback.Disconnect callback;
    private DisconnectResult result;
    private boolean persistentThreads = false;
    
    /**
     * Construct with the callback
     * 
     * @param result disconnect result
     * @param callback application callback
     */
    public DisconnectTask(
        FTPTaskProcessor taskProcessor, 
        boolean persistentThreads,
        DisconnectResult result,
        AsyncCallback.Disconnect callback)
    {
        super(taskProcessor, TaskType.DISCONNECT, result);
        this.persistentThreads = persistentThreads;
        this.result = result;
        this.callback = callback;
    }
    
    /**
     * {@inheritDoc}
     */
    public String toString()
    {
        // Describes itself by the context's remote host, because a disconnect has no path or file
        // name.
        return this.getId() + ":" +  this.getTaskType().getName() 
            + "[" + getContext().getRemoteHost() + "]";
    }

    public AsyncCallback.Disconnect getCallback() {
        return callback;
    }

    /**
     * {@inheritDoc}
     */
    public void run(FTPConnection conn)
    {
        logger.debug("Running DisconnectTask " + this.toString() +
            " on thread " + 
            Thread.currentThread().getName());
                
        // The pool is disconnected first. If that throws, the processor shutdown below is skipped
        // and the failure recorded.
        try {
            // 1. disconnect from FTP resource
            taskProcessor.getPool().disconnect(result.isImmediate());
            
            // 2. shutdown task processor unless this
            // has been flagged off
            if (!persistentThreads) {
                // The same immediate flag controls both the pool disconnect and this shutdown.
                taskProcessor.shutdown(result.isImmediate());
            }
            
            // set the result - success
            result.setSuccessful(true);
        }
        catch (Throwable t) {
            logger.error(toString() + " failed", t);
            result.setThrowable(t);
        }

        // mark result as complete and release thread on which
        // the API call is waiting
        result.notifyComplete();
        
        // sets the local context  - this is the state
        // of the pool during this context, so if
        // the user calls any methods on FTPTaskProcessor in the
        // callback, this is what they will effect
        result.setLocalContext(getContext());

        // callback to application
        if (callback != null) {
            try {
                // The callback runs on the thread that executes this task, after shutdown has been
                // requested.
                callback.onDisconnect(result);
            }
            catch (Throwable th) {
                // notify only
                taskProcessor.notifyErrorListeners(result, th);
            }
        }

        // unset local context to prevent accidental misuse
        result.setLocalContext(null);
        try {
            // if user didn't call this, call it now
            if (!result.endAsyncCalled()) {
                result.endAsync();
            }
        }
        catch (Throwable th) {
            // notify only
            taskProcessor.notifyErrorListeners(result, th);
        }        
        
        logger.debug("Completed DisconnectTask " + toString());
    }
}
