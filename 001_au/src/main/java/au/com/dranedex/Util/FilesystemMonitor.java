/*
 * One monitored path, with whole-percent thresholds, an optional interval in minutes and the time
 * of its last successful check.
 */
package au.com.dranedex.Util;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.Date;

@XStreamAlias("Filesystem")
public class FilesystemMonitor {
    public String Path;
    public Integer WarningPct;
    public Integer AlertPct;
    public Integer CheckIntervalMinutes;
    public Date LastChecked;
}
