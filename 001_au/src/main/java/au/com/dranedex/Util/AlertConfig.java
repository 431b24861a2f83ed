/*
 * Settings for a scheduled test alert, read from the XStream element "Alert".
 */
package au.com.dranedex.Util;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias(value = "Alert")
public class AlertConfig {

    public String CronJobSchedule;
    public String TestMessageText;

}
