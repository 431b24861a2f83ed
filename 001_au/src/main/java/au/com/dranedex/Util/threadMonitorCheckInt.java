/*
 * Contract for a monitored activity that threadMonitor polls each pass for staleness, resets when
 * the check is fatal, and adds to its status report.
 */
package au.com.dranedex.Util;

import java.util.Date;

public interface threadMonitorCheckInt
{
	public boolean getCheckIsAvailable();
	public Date getCheckTimestamp();
	public int getCheckBusinessCycleSeconds();
	public String getCheckDescription();
	public boolean getCheckIsFatal();
	public void resetThread();
	public threadMonitorStatusItem getStatusReport();
}
