package au.com.dranedex.Pdr.Common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.ArrayList;
import java.util.List;

/**
 * Generic envelope for a set of monitoring records (logger or performance). The
 * TransactionId identifies the set so its receipt can be acknowledged
 * @param <T> type of the monitoring record carried by this set
 */
@XStreamAlias("monitor")
public class pdrMonitorDataSet<T> {
	/** Unique id assigned to this batch of monitoring records so receipt can be acknowledged */
	private String TransactionId;
	/** Collection of monitoring records being wrapped in this set */
	private List<T> monitorRecs = new ArrayList<T>();

	/**
	 * Appends the supplied monitoring records to this data set
	 * @param pMonitorRecs records to add
	 */
	public void addData(List<T> pMonitorRecs) {
		// Records are appended in the given order after any existing ones. A null list throws
		// NullPointerException from the loop.
		for (T itsRec : pMonitorRecs) {
			monitorRecs.add(itsRec);
		}
	}

	public List<T> getMonitorRecs() {
		// The live list is returned, not a copy, so a caller's changes alter this set.
		return monitorRecs;
	}

	public String getTransactionId() {
		return TransactionId;
	}

	public void setTransactionId(String pTransactionId) {
		TransactionId = pTransactionId;
	}

}
