package com.enterprisedt.net.ftp.async.internal;

import com.enterprisedt.net.ftp.async.AsyncCallback;
import com.enterprisedt.net.ftp.async.ExecuteCommandResult;
import com.enterprisedt.util.debug.Logger;

/**
 * A task for executing an arbitrary FTP command string.
 *
 */
public class ExecuteCommandTask extends Task 
{
    /** logging category */
    private static Logger logger = Logger.getLogger("ExecuteCommandTask");

    /** results */
    private ExecuteCommandResult commandResult;
    
    /** callback */
    private AsyncCallback.ExecuteCommand callback;
    
    /**
     * Construct with the result and callback object
     * 
     * @param result command result
     * @param callback application callback
     */
    public ExecuteCommandTask(
        FTPTaskProcessor taskProcessor, 
        ExecuteCommandResult result,
        AsyncCallback.ExecuteCommand callback)
    {
        // result and commandResult are the same object. The command string is read from it at run
        // time.
        super(taskProcessor, TaskType.EXECUTE_COMMAND, result);
        this.commandResult = result;
        this.callback = callback;
    }

    /**
     * {@inheritDoc}
     */
    public void run(FTPConnection conn)
    {
        String response = null;
        setState(TaskState.RUNNING_STATE);
        try {
            configureConnection(conn);
            // if cancelled, log and skip the work
            if (!getState().equals(TaskState.RUNNING_STATE)) {
                // A cancelled command is never sent, and the response stays null.
                logger.debug("Task cancelled [" + toString() + "]");
            }
            else {
                // execute the command
                response = conn.getClient().executeCommand(commandResult.getCommand());
                // The raw server response is stored as returned, without interpretation.
                commandResult.setResult(response);

                // set the result - success
                commandResult.setSuccessful(true);
                
                // completed successfully
                setState(TaskState.COMPLETED_SUCCESS_STATE);
                
                // mark connection as recently used
                conn.setLastUsedTime(System.currentTimeMillis());
            }
        }
        catch (Throwable t) {
            // Any exception from executeCommand marks the task failed. An error reply that does
            // not throw still counts as success.
            logger.error(toString() + " failed", t);
            commandResult.setThrowable(t);
            setState(TaskState.COMPLETED_FAILURE_STATE);
        }        
            
        // mark result as complete and release thread on which
        // the API call is waiting
        commandResult.notifyComplete();
        
        // sets the local context  - this is the state
        // of the FTPClient during this context, so if
        // the user calls any methods on FTPClient in the
        // callback, this is what they will effect
        commandResult.setLocalContext(getContext());
            
        // callback to application
        if (callback != null) {
            try {
                // The callback receives the result whatever the outcome, including a skipped
                // command.
                callback.onCommandExecuted(commandResult);
            }
            catch (Throwable th) {
                // notify only
                taskProcessor.notifyErrorListeners(commandResult, th);
            }
        }
        
        // unset local context to prevent accidental misuse
        commandResult.setLocalContext(null);
        try {
            // if user didn't call this, call it now
            if (!commandResult.endAsyncCalled()) {
                commandResult.endAsync();
            }
        }
        catch (Throwable th) {
            // notify only
            taskProcessor.notifyErrorListeners(commandResult, th);
        }
    }

    /**
     * {@inheritDoc}
     */
    public boolean cancel()
    {
        // Only a pending command can be cancelled. Once running the state is left unchanged, since
        // the command cannot be halted.
        TaskState s = getState();

        if (s.equals(TaskState.PENDING_STATE)) {
            // not being processed yet, so we can cancel 
            // by setting state
            setState(TaskState.DISCARDED_STATE);
            return true;
        }
        else if (s.equals(TaskState.RUNNING_STATE)) {
            // no way to halt a command execution
            return false;
        }
        else {
            // we cannot cancel if completed, successfully 
            // or otherwise
            return false;
        }         
    }
    
    /**
     * {@inheritDoc}
     */
    public String toString()
    {
        // The full command text appears in toString and therefore in every log line for this task.
        return this.getId() + ":" +  this.getTaskType().getName() 
            + "[" + commandResult.getCommand() + "]";
    }
}
