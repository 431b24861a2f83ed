package au.com.dranedex.Pdr.Common;

import java.io.Serializable;

/**
 * Base of the records collected by the {@link pdrMonitorManager} for the PDR monitor
 * (log events and performance records)
 */
public abstract class pdrMonitorRec implements Serializable {
	/** Thread that produced the record */
	private String ThreadId;

	public String getThreadId() {
		return ThreadId;
	}

	public void setThreadId(String pThreadId) {
		ThreadId = pThreadId;
	}
}
