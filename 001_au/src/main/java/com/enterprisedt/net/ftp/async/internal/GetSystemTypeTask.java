package com.enterprisedt.net.ftp.async.internal;

import com.enterprisedt.net.ftp.async.AsyncCallback;
import com.enterprisedt.net.ftp.async.GetSystemTypeResult;
import com.enterprisedt.util.debug.Logger;

/**
 * Task that asks the server for its system type and reports it through the result and the optional
 * callback.
 */
public class GetSystemTypeTask extends Task {
    /**
     * Logger for this class
     */
    private static Logger log = Logger.getLogger("GetSystemTypeTask");

    /**
     * Encapsulates the result of task execution
     */
    private GetSystemTypeResult result;

    /**
     * Callback invoked on task completion
     */
    private AsyncCallback.GetSystemType callback;

    /**
     * Create a get system type task
     *
     * @param taskProcessor parent
     * @param result        get system type result
     * @param callback      callback
     */
    public GetSystemTypeTask(FTPTaskProcessor taskProcessor,
                             GetSystemTypeResult result,
                             AsyncCallback.GetSystemType callback) {
        // set parent
        super(taskProcessor, TaskType.GET_SYSTEM_TYPE, result);

        // init members
        this.result = result;
        this.callback = callback;
    }

    /**
     * Execute the get system type
     */
    public void run(FTPConnection conn) {
        // The state is set before configuring. A cancellation during configuration changes the
        // state, so the check below skips the SYST request.
        setState(TaskState.RUNNING_STATE);
        try {
            // configure for invocation thread
            configureConnection(conn);

            if (!getState().equals(TaskState.RUNNING_STATE)) {
                log.debug("Task cancelled [" + toString() + "]");
            } else {
                // get/set the system type
                String sysType = conn.getClient().system();
                result.setSystemType(sysType);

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
            // log the error
            log.error(toString() + " failed", t);
            // The error is logged and stored on the result, not thrown, so the worker carries on.
            result.setThrowable(t);
            setState(TaskState.COMPLETED_FAILURE_STATE);
        }

        // important that we set completed before we notify
        result.notifyComplete();

        // if we have a callback, give it the result
        result.setLocalContext(getContext());
        // The task's context is visible on the result only while the callback runs. Errors from
        // the callback go to the error listeners.
        if (callback != null) {
            try {
                callback.onSystemType(result);
            } catch (Throwable t) {
                // error handler
                taskProcessor.notifyErrorListeners(result, t);
            }
        }
        result.setLocalContext(null);

        // end the asynchronous part
        try {
            // The callback may already have ended the async part, and this check keeps endAsync()
            // from running twice.
            if (!result.endAsyncCalled())
                result.endAsync();
        } catch (Throwable t) {
            taskProcessor.notifyErrorListeners(result, t);
        }

    } // run()

    /**
     * Cancel the dispatch
     */
    public boolean cancel() {
        // Only a PENDING task can be discarded; the worker then skips it when it is dequeued.
        // RUNNING, completed or already discarded tasks return false and are left unchanged.
        boolean ok = true;
        TaskState state = getState();
        if (state.equals(TaskState.PENDING_STATE)) // ok to cancel
        {
            setState(TaskState.DISCARDED_STATE);
        } else if (state.equals(TaskState.RUNNING_STATE)) // too late - don't mess with it
        {
            ok = false;
        } else // completed or already discarded - too late
        {
            ok = false;
        }
        return ok;
    }

    /**
     * Get the string that describes this task
     *
     * @return string
     */
    public String toString() {
        return getId() + ":" + getTaskType().getName();
    }


}
