/*
 * Holds one captured log event (level, message, time) as a monitoring record; pdrMonitorLogger
 * fills each field and adds it to the monitoring manager, whose buffered records WebAPILogger
 * returns as JSON.
 */
package au.com.dranedex.Pdr.Common;

import au.com.dranedex.Util.DbColumnMapping;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.Date;

/**
 * Monitoring record representing one captured application log event with its level,
 * message and event date
 */
@XStreamAlias("logger")
public class pdrLoggerRec extends pdrMonitorRec {
	/**
	 * WebAPILogger sorts records newest-first by comparing this date, so any record reaching that
	 * endpoint needs it set.
	 */
	private Date EventDate;
	/**
	 * pdrMonitorLogger sets this to "ERROR" or "WARNING".
	 */
	@DbColumnMapping(value = "LOG_LEVEL")
	private String Level;
	@DbColumnMapping(value = "LOG_MESSAGE")
	private String Message;

	public String getLevel() {
		return Level;
	}

	public void setLevel(String pLevel) {
		Level = pLevel;
	}

	public String getMessage() {
		return Message;
	}

	public void setMessage(String pMessage) {
		Message = pMessage;
	}

	public Date getEventDate() {
		return EventDate;
	}

	public void setEventDate(Date pEventDate) {
		EventDate = pEventDate;
	}
}
