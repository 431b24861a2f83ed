/*
 * Wraps one Quartz scheduler in a lazily created singleton. scheduleJob creates the scheduler on
 * first use and registers a cron-triggered job. start only acts once a scheduler exists, so jobs
 * must be scheduled before start is called; stop shuts the scheduler down if it was started.
 * Errors from Quartz are passed to Util_Logger along with the job name and cron expression.
 */
package au.com.dranedex.Util;

import java.util.Map;

import org.quartz.CronScheduleBuilder;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JobSchedulerManager {
	private static Logger logger = LoggerFactory.getLogger(JobSchedulerManager.class);
	private Scheduler itsJobScheduler;
	
	private JobSchedulerManager() {
	}

	private static class SingletonHolder { 
		private static JobSchedulerManager instance = new JobSchedulerManager();
	}

	public static JobSchedulerManager getInstance() {
		return SingletonHolder.instance;
	}
	
	/**
	 * Synchronized so that concurrent first calls create only one scheduler from
	 * StdSchedulerFactory.
	 */
	private synchronized Scheduler getScheduler() throws SchedulerException {
		if (itsJobScheduler == null) {
			itsJobScheduler = new StdSchedulerFactory().getScheduler();
		}
		return itsJobScheduler;
	}

	public void scheduleJob(String szGroup, String szName, String szCronExpression, Job obj, Map<String, String> parms) throws ApplicationException {
		try {
			Trigger trigger = TriggerBuilder.newTrigger().withIdentity(szName, szGroup).withSchedule(CronScheduleBuilder.cronSchedule(szCronExpression)).build();
			// Quartz builds its own instance from obj's class for each run, so state set on obj is
			// not carried over; parameters travel through the JobDataMap instead.
			JobBuilder job = JobBuilder.newJob(obj.getClass());
			JobDataMap jobData = new JobDataMap();
			// NAME is put in first, so a "NAME" key in parms overwrites it.
			jobData.put("NAME", szName);
			
			for (Map.Entry<String, String> entry : parms.entrySet()) {
				jobData.put(entry.getKey(), entry.getValue());
			}
			
			// The trigger and the job share the same name and group, so scheduling that name and
			// group a second time is rejected by Quartz and logged.
			JobDetail jobDetail = job.usingJobData(jobData).withIdentity(szName, szGroup).build();
			getScheduler().scheduleJob(jobDetail, trigger);
		} catch (Exception ex) {
			Util_Logger.error(logger, "Error scheduling job " + szName + " on CRON schedule " + szCronExpression + ": " + ex.getMessage(), ex);
		}
	}
	
	public void start() throws ApplicationException {
		try {
			if ((itsJobScheduler != null) && (!itsJobScheduler.isStarted())) {
				itsJobScheduler.start();
				Util_Logger.info(logger, "Started job scheduling system");
			}
		} catch (Exception ex) {
			Util_Logger.error(logger, "Error starting job scheduler: " + ex.getMessage(), ex);
		}
	}

	public void stop() {
		try {
			if ((itsJobScheduler != null) && (itsJobScheduler.isStarted())) {
				itsJobScheduler.shutdown();
			}
		} catch (Exception ex) {
			Util_Logger.errorNoRaise(logger, "Error stopping job scheduler: " + ex.getMessage(), ex);
		}
	}
		
}
