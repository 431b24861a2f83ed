package au.com.dranedex.Pdr.Batcher.Processor;

import au.com.dranedex.Pdr.Common.pdrLockManager;
import au.com.dranedex.Util.Util_Logger;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Quartz job implementation for processor.  Utilises the pdrLockManager to 
 * ensure only one thread is running, then executes and waits on completion.
 */
public class pdrBatcherHandlerJob implements Job {
	
	private static Logger logger = LoggerFactory.getLogger(pdrBatcherHandlerJob.class);

	/**
	 * Default execution method called by quartz
	 * 
	 * @param ctx
	 * @throws JobExecutionException
	 */
	public void execute(JobExecutionContext ctx) throws JobExecutionException {
		
		// the lock manager task marks the thread as running so that
		// overlapping scheduled executions are skipped.
		
		pdrLockManager plm = pdrLockManager.getInstance();
		// Applies whenever the failure happens before the handler's own interval is read.
		int failwait = 60000; //1min default
		String taskname = null;
		boolean jobacquired = false;
		
		try {
			JobDataMap dataMap = ctx.getJobDetail().getJobDataMap();
			int id = dataMap.getInt("ID");
			String config = dataMap.getString("NAME");
			taskname = "THREAD_"+id;
			// addTask returns false while a task of the same name is held, so overlapping runs of
			// one thread ID are skipped.
			jobacquired = plm.addTask(taskname);
	
			if (jobacquired) {
				Util_Logger.info(logger, "Detected quartz job for thread "+config);
				pdrBatcherHandlerInt phi = pdrBatcherHandlerManager.getInstance().getHandler(id);
				if (phi!=null) {
					failwait = phi.getFailWaitInterval();
					phi.executeCycle();
					Util_Logger.info(logger, "Completed quartz job for thread "+config);
				} else {
					Util_Logger.errorNoRaise(logger, "Internal application error with quartz job scheduling system, batcher thread ID "+id+" not found in handler manager");
				}
				// Released here on the normal path only. The catch block releases the lock when an
				// exception is thrown.
				plm.deleteTask(taskname);
			} else {
				Util_Logger.info(logger, "Skipping scheduled execution of batcher thread "+id+" as previous job is still in progress");
			}
		} catch (Exception ae) {
			Util_Logger.warning(logger, "Detected error: "+ae.getMessage(), ae);
			if (jobacquired) {
				plm.deleteTask(taskname);
			}
			try {
				// wait time before rescheduling
				Thread.sleep(failwait);
			} catch (Exception e2) {
				// do nothing, fail silently
			}
			JobExecutionException jee = new JobExecutionException(ae);
			// Quartz refires the job at once, so this sleep is the only delay between retries.
			jee.refireImmediately();
			throw jee;
		}
	}
}
