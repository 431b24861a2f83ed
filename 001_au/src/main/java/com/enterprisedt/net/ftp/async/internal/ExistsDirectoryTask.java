package com.enterprisedt.net.ftp.async.internal;

import com.enterprisedt.net.ftp.FTPClientInterface;
import com.enterprisedt.net.ftp.async.AsyncCallback;
import com.enterprisedt.net.ftp.async.ExistsResult;
import com.enterprisedt.util.debug.Logger;

/**
 * Task for checking whether a remote directory exists.
 *
 */
public class ExistsDirectoryTask extends Task 
{
    /** logging category */
    private static Logger logger = Logger.getLogger("ExistsTask");
        
    /** the exists result */
    private ExistsResult existsResult;
    
    /** the callback to use */
    private AsyncCallback.Exists callback;
    
    /**
     * Construct with the callback
     * 
     * @param result exists result
     * @param callback application callback
     */
    public ExistsDirectoryTask(
        FTPTaskProcessor taskProcessor, 
        ExistsResult result,
        AsyncCallback.Exists callback)
    {
        // The task type is EXISTS; the log category is "ExistsTask".
        super(taskProcessor, TaskType.EXISTS, result);
        this.existsResult = result;
        this.callback = callback;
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
                logger.debug("Task cancelled [" + toString() + "]");
            }
            else {
                // Existence is tested by changing into the directory. That changes the working
                // directory, so the original is saved first.
                FTPClientInterface client = conn.getClient();

                // get current dir
                String origDir = client.pwd();

                // try to change into the requested directory
                boolean exists = false;
                String rfile = existsResult.getRemoteFileName();
                try {
                    // Any Exception from chdir, not only a missing directory, yields false. The
                    // task itself still succeeds.
                    client.chdir(rfile);
                    exists = true;
                    try {
                        // Restores the working directory so later work on this connection starts
                        // where it was.
                        client.chdir(origDir);
                    }
                    catch (Exception e) {
                        // A failed return is only logged. exists stays true, and the connection
                        // may remain in the tested directory.
                        logger.debug("Failed to chdir back to '" + origDir + "'");
                    }
                }
                catch (Exception ignore) {
                    logger.debug("Failed to chdir to '" + rfile + "'");
                }
                // True only when chdir into the path succeeded.
                existsResult.setExists(exists);
                
                // set the result - success
                existsResult.setSuccessful(true);
                
                // completed successfully
                setState(TaskState.COMPLETED_SUCCESS_STATE);
                
                // mark connection as recently used
                conn.setLastUsedTime(System.currentTimeMillis());
            }            
        }
        catch (Throwable t) {
            // Reached if pwd() fails, or on any Error. The task then fails instead of reporting
            // false.
            logger.error(toString() + " failed", t);
            existsResult.setThrowable(t);
            setState(TaskState.COMPLETED_FAILURE_STATE);
        }
        
        // mark result as complete and release thread on which
        // the API call is waiting
        existsResult.notifyComplete();
                    
        // sets the local context  - this is the state
        // of the FTPClient during this context, so if
        // the user calls any methods on FTPClient in the
        // callback, this is what they will effect
        existsResult.setLocalContext(getContext());
        
        // callback to application
        if (callback != null) {
            try {
                callback.onExists(existsResult);
            }
            catch (Throwable th) {
                // notify only
                taskProcessor.notifyErrorListeners(existsResult, th);
            }
        }
        
        // unset local context to prevent accidental misuse
        existsResult.setLocalContext(null);
        try {
            // if user didn't call this - ensures called
            if (!existsResult.endAsyncCalled()) {
                // Ensures the async call is ended even if neither the caller nor the callback did
                // so.
                existsResult.endAsync();
            }
        }
        catch (Throwable th) {
            // notify only
            taskProcessor.notifyErrorListeners(existsResult, th);
        }
    }

    /**
     * {@inheritDoc}
     */
    public String toString()
    {
        return this.getId() + ":" +  this.getTaskType().getName() 
            + "[" + existsResult.getRemoteFileName() + "]";
    }
}
