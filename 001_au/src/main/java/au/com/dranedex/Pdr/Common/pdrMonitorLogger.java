package au.com.dranedex.Pdr.Common;

import au.com.dranedex.Util.LogListenerInt;

import java.util.Date;

/**
 * Log listener that forwards {@code ERROR} and {@code WARNING} messages to the monitoring
 * manager as {@link pdrLoggerRec} records
 */
public class pdrMonitorLogger implements LogListenerInt {

	/**
	 * Records an error message
	 */
	@Override
	public void error(String pExcep) {
		logMessage("ERROR",pExcep);
	}

	/**
	 * Records a warning message
	 */
	@Override
	public void warning(String pMsg) {
		logMessage("WARNING",pMsg);
	}
	
	/**
	 * Records a single log event in the monitoring cache
	 * @param pErrorLevel the log level (ERROR or WARNING)
	 * @param pMsg the textual log message
	 */
	public void logMessage(String pErrorLevel, String pMsg) {
		pdrLoggerRec itsRec = new pdrLoggerRec();
		itsRec.setEventDate(new Date());
		itsRec.setLevel(pErrorLevel);
		itsRec.setMessage(pMsg);
		// The current thread's name is stored, not its numeric id.
		itsRec.setThreadId(Thread.currentThread().getName());
		// error and warning pass only ERROR and WARNING, but logMessage is public, so other levels
		// can be recorded directly.
		pdrMonitorManager.getInstance().addRecord(itsRec);
	}

}
