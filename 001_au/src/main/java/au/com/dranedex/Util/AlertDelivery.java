/*
 * Quartz job that reads the MESSAGE entry from its job data and logs it at error level; the second
 * argument of Util.isBlank gives the fallback text when that entry is blank.
 */
package au.com.dranedex.Util;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class AlertDelivery implements Job {

    private static org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(AlertDelivery.class);

    @java.lang.Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        String message = Util.isBlank(
                context.getJobDetail().getJobDataMap().getString("MESSAGE"),
                "Alert Test Message");
        Util_Logger.errorNoRaise(logger, message);
    }

}
