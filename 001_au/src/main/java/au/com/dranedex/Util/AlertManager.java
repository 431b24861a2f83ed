/*
 * Turns configuration into a scheduled test alert. loadConfigFromProperties fills an AlertConfig
 * from properties. configureAlert takes the loaded AppConfiguration and registers an AlertDelivery
 * job on the shared JobSchedulerManager, so the message is logged on the cron schedule.
 */
package au.com.dranedex.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class AlertManager {

    private static org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(AlertManager.class);

    /**
     * Both keys are optional; a missing key leaves its field at the null fallback passed to
     * Util.getProperty.
     */
    public static AlertConfig loadConfigFromProperties(Properties props) {

        AlertConfig retVal = new AlertConfig();
        retVal.CronJobSchedule = Util.getProperty(props, "alert_test_message_cron_job_schedule", null);
        retVal.TestMessageText = Util.getProperty(props, "alert_test_message_text", null);

        return retVal;
    }


    public static void configureAlert(AppConfiguration appConfig) {

        try {
            AlertConfig alertConfig = appConfig.Alert;

            // With no alert section or no cron expression, no job is scheduled.
            if (alertConfig == null || Util.isBlank(alertConfig.CronJobSchedule)) {
                return;
            }

            JobSchedulerManager scheduler = JobSchedulerManager.getInstance();

            if (Util.isBlank(alertConfig.TestMessageText)) {
                // Builds default text such as "Alert Test Message: MyApp v1.2 on host1" from the
                // hostname system property, and writes it back into the shared AlertConfig.
                alertConfig.TestMessageText = "Alert Test Message: " +
                        appConfig.AppName +
                        " v" + appConfig.AppVersion +
                        " on " + System.getProperty("hostname");
            }

            String jobId = "AlertTestMessage";
            String jobGroup = jobId;
            Map<String,String> jobDataMap = new HashMap<>();
            jobDataMap.put("MESSAGE", alertConfig.TestMessageText);

            scheduler.scheduleJob(jobId, jobGroup, alertConfig.CronJobSchedule, new AlertDelivery(), jobDataMap);
            scheduler.start();

        } catch (Exception t) {
            // Scheduling errors are logged, not rethrown, so the caller carries on.
            Util_Logger.errorNoRaise(logger, "Error configuring alert monitor: " + t.getMessage(), t);
        }
    }

}
