/*
 * Changes the permissions of a remote file or directory asynchronously and reports the outcome
 * through a PermissionsResult. run marks the task as running, configures the connection, and skips
 * the change if the state has moved off running. Otherwise it calls changeMode on the connection's
 * client as an SSHFTPClient. Completion is then signalled, the optional callback runs with the
 * task context attached, and endAsync is called if it is still needed; errors from the callback or
 * endAsync go to the error listeners.
 */
package com.enterprisedt.net.ftp.async.internal;

import com.enterprisedt.net.ftp.async.AsyncCallback;
import com.enterprisedt.net.ftp.async.PermissionsResult;
import com.enterprisedt.net.ftp.ssh.SSHFTPClient;
import com.enterprisedt.util.debug.Logger;

/**
 * A task to set file/directory permissions
 * 
 *
 */
public class SetPermissionsTask extends Task {
    
    /**
     * logger
     */
    private static Logger logger = Logger.getLogger("SetPermissionsTask");

    private PermissionsResult result;
    private AsyncCallback.SetPermissions callback;
    
    public SetPermissionsTask(FTPTaskProcessor taskProcessor, PermissionsResult result, 
            AsyncCallback.SetPermissions callback) {
        super(taskProcessor, TaskType.SET_PERMISSIONS_TYPE, result);
        this.result = result;
        this.callback = callback;
    }

    @Override
    public void run(FTPConnection conn) {
        setState(TaskState.RUNNING_STATE);
        
        // If the connection's client is not an SSHFTPClient, the cast below throws
        // ClassCastException, and the catch records it as an ordinary task failure.
        try {
            configureConnection(conn);
            
            if (!getState().equals(TaskState.RUNNING_STATE)) {
                logger.debug("Task cancelled [" + toString() + "]");       
            }
            else {
                ((SSHFTPClient)conn.getClient()).changeMode(result.getPermissions(), 
                        result.getRemotePath());
                result.setSuccessful(true);
                setState(TaskState.COMPLETED_SUCCESS_STATE);
                conn.setLastUsedTime(System.currentTimeMillis());
            }
        }
        catch (Throwable t) {
            result.setThrowable(t);
            setState(TaskState.COMPLETED_FAILURE_STATE);
        }
        
        // notify task result complete
        result.notifyComplete();
        
        // call callback method, catching all throwables
        result.setLocalContext(getContext());
        // The callback is optional, and any exception it throws is passed to the processor's error
        // listeners instead of ending run.
        if (callback != null) {
            try {
                callback.onSetPermissions(result);
            }
            catch (Throwable t) {
                taskProcessor.notifyErrorListeners(result, t);
            }
        }
        result.setLocalContext(null);
        
        // call endAsync() if the user didn't
        try {
            // endAsync is skipped when it has already been called, for example from within the
            // callback.
            if (! result.endAsyncCalled())
                result.endAsync();
        }
        catch(Throwable t) {
            taskProcessor.notifyErrorListeners(result, t);
        }
    }

    @Override
    public String toString() {
        // Shows the remote path, so id 5 with path /tmp gives 5, a colon, Set plus the type name,
        // then [/tmp].
        return getId() + ":Set" + getTaskType().getName() + 
            "[" + result.getRemotePath() + "]";
    }    
}
