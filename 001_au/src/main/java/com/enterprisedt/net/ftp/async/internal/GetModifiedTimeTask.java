package com.enterprisedt.net.ftp.async.internal;

import com.enterprisedt.net.ftp.async.AsyncCallback;
import com.enterprisedt.net.ftp.async.ModifiedTimeResult;
import com.enterprisedt.util.debug.Logger;

import java.util.Date;

/**
 * Task that reads a remote file's modification time and reports it through the result and the
 * optional callback.
 */
public class GetModifiedTimeTask extends Task {
    /**
     * Logger for this class
     */
    private static Logger log = Logger.getLogger("GetModifiedTimeTask");

    /**
     * Encapsulates the result of task execution
     */
    private ModifiedTimeResult result;

    /**
     * Callback invoked on task completion
     */
    private AsyncCallback.GetModifiedTime callback;

    /**
     * Create a get modified time task
     *
     * @param taskProcessor parent
     * @param result        result to get modified time
     * @param callback      callback
     */
    public GetModifiedTimeTask(FTPTaskProcessor taskProcessor,
                               ModifiedTimeResult result,
                               AsyncCallback.GetModifiedTime callback) {
        // set parent
        super(taskProcessor, TaskType.MODIFIED_TIME, result);

        // init members
        this.result = result;
        this.callback = callback;
    }

    /**
     * Execute the get modified time
     */
    public void run(FTPConnection conn) {
        // The state is set before configuring. A cancellation during configuration changes the
        // state, so the check below skips the server request.
        setState(TaskState.RUNNING_STATE);
        try {
            // configure for invocation thread
            configureConnection(conn);

            // In the cancelled case the result is neither successful nor given a throwable, yet it
            // is still completed and the callback still runs.
            if (!getState().equals(TaskState.RUNNING_STATE)) {
                log.debug("Task cancelled [" + toString() + "]");
            } else {
                // get/set the modified time
                Date modTime = conn.getClient().modtime(conn.convertPath(result
                        .getRemoteFileName()));
                result.setModifiedTime(modTime);

                // flag till completion
                result.setSuccessful(true);
                setState(TaskState.COMPLETED_SUCCESS_STATE);

                // update the last used time
                conn.setLastUsedTime(System.currentTimeMillis());
            }
        }
        // we should run the callback (if required) and allow
        // the thread to continue processing other tasks
        catch (Throwable t) {
            // Failures are recorded on the result instead of thrown, so the worker thread goes on
            // to its next task.
            result.setThrowable(t);
            setState(TaskState.COMPLETED_FAILURE_STATE);
        }

        // important that we set completed before we notify
        result.notifyComplete();

        // if we have a callback, give it the result
        result.setLocalContext(getContext());
        // The task's context is visible on the result only while the callback runs.
        if (callback != null) {
            try {
                callback.onGetModifiedTime(result);
            } catch (Throwable t) {
                // error handler
                taskProcessor.notifyErrorListeners(result, t);
            }
        }
        result.setLocalContext(null);

        // end the async part
        try {
            // The callback may already have called endAsync(), and this check keeps it from being
            // called twice.
            if (!result.endAsyncCalled())
                result.endAsync();
        } catch (Throwable t) {
            taskProcessor.notifyErrorListeners(result, t);
        }

    } // run()

    /**
     * Get the string that describes this task
     *
     * @return string
     */
    public String toString() {
        return getId() + ":Get" + getTaskType().getName() + "[" +
                result.getRemoteFileName() + "]";
    }


}
