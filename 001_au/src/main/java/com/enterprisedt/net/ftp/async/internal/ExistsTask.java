package com.enterprisedt.net.ftp.async.internal;

import com.enterprisedt.net.ftp.async.AsyncCallback;
import com.enterprisedt.net.ftp.async.ExistsResult;
import com.enterprisedt.util.debug.Logger;

/**
 * Runnable that takes an callback that derives from Exists.  At the end of the task, it will
 * call this callback. If an error occurs, the Throwable field on the FTPAsyncResult will
 * be set and the State will change to COMPLETED_FAILURE_STATE
 *
 */
public class ExistsTask extends Task
{
	/**
	 * Logger name is fixed to the class's simple name, shared by every ExistsTask.
	 */
	private static Logger logger = Logger.getLogger("ExistsTask");
	
	private ExistsResult existsResult = null;
	private AsyncCallback.Exists callback = null;
	
	/**
	 * Constructor that takes Result and the callback that will be called at the end of the task.
	 * @param taskProcessor
	 * @param result
	 * @param theCallback
	 */
	public ExistsTask(FTPTaskProcessor taskProcessor, ExistsResult result,
			AsyncCallback.Exists theCallback) {
		super(taskProcessor, TaskType.EXISTS, result);
		existsResult = result;
		callback = theCallback;
	}
	

	/**
	 * Checks if the remote file of the result exists.  The callback will be called once
	 * the file has been checked.  Can retrieve the value on the ExistsResult
	 * FTPAsyncResult.isExists().
	 * @param conn
	 */
	@Override
	public void run(FTPConnection conn)
	{
		setState(TaskState.RUNNING_STATE);
		
		try
		{
			configureConnection(conn);

			// The state is rechecked after configuring, so a task whose state left RUNNING_STATE
			// in the meantime skips the check; its result is then neither marked successful nor
			// given a throwable.
			if (!getState().equals(TaskState.RUNNING_STATE))
			{
				logger.debug("Task cancelled [" + this.toString() + "]");
			}
			else
			{
				boolean exists = conn.getClient().exists(conn.convertPath(existsResult.getRemoteFileName()));
				existsResult.setExists(exists);
				existsResult.setSuccessful(true);
				setState(TaskState.COMPLETED_SUCCESS_STATE);
				// The last-used time is only updated when the check succeeded.
				conn.setLastUsedTime(System.currentTimeMillis());
			}
		}
		catch (Throwable e1)
		{
			logger.error(this.toString() + " failed", e1);
			existsResult.setThrowable(e1);
			setState(TaskState.COMPLETED_FAILURE_STATE);
		}
		
		// Notify waiting threads
		existsResult.notifyComplete();
		
		// make the task's context available to the callback
		existsResult.setLocalContext(getContext());
		       
		// callback
		if (callback != null)
		{
			// Callback failures go to the error listeners instead of propagating, so the context
			// is still cleared and endAsync still runs.
			try
			{
				callback.onExists(existsResult);
			}
			catch (Throwable e1)
			{
				taskProcessor.notifyErrorListeners(existsResult, e1);
			}
		}

		// The context is visible to the result only while the callback runs.
		existsResult.setLocalContext(null);
		
		// notify the result that the async portion completed
		try
		{
			// endAsync is called at most once, even if the callback already called it.
			if (!existsResult.endAsyncCalled()) {
				existsResult.endAsync();
			}
		}
		catch (Throwable e)
		{
			taskProcessor.notifyErrorListeners(existsResult, e);
		}
	}

	@Override
	public String toString() {
		return getId() + ":" + getTaskType().getName() + "[" + existsResult.getRemoteFileName() + "]";
	}
}
