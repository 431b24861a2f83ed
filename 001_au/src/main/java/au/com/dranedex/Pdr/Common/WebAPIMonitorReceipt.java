package au.com.dranedex.Pdr.Common;

import au.com.dranedex.Util.AuthorisationActionEnum;
import au.com.dranedex.Util.Util;
import au.com.dranedex.Util.WebContent;
import au.com.dranedex.Util.WebPOST;
import au.com.dranedex.Util.WebPath;

/**
 * REST endpoint that allows a caller to acknowledge receipt of a monitoring data package.
 * The caller passes its UUID so the manager can check the request before processing the
 * acknowledgement
 */
@WebPath("/api/monitor/receipt")
public class WebAPIMonitorReceipt {

	/** UUID supplied by the caller, checked by the monitoring manager */
	public String UUID;

	public WebAPIMonitorReceipt() {
	}

	/**
	 * Acknowledges receipt of the monitor data identified by the supplied transaction id
	 * @param pTransactionId transaction id from the monitoring data package being acknowledged
	 * @return human-readable status message, or null if no transaction id was supplied
	 * @throws Exception if the UUID check or the acknowledgement fails
	 */
	@WebPOST(Action = AuthorisationActionEnum.DELETE)
	@WebContent(WebContent.MediaType.TEXT_XML)
	public String receivedMonitorData(String pTransactionId) throws Exception {
		// A blank transaction id leaves this null, so the request returns null without a UUID
		// check or any acknowledgement.
		String itsMessage = null;
		// Only acknowledge when a valid transaction id has been supplied
		if (!Util.isBlank(pTransactionId)) {
			pdrMonitorManager itsMgr = pdrMonitorManager.getInstance();
			itsMgr.checkUUID(UUID);
			// Determine whether the acknowledgement has already been processed for duplicate detection
			if (itsMgr.acknowledgeReceipt(pTransactionId)) {
				// A false result from acknowledgeReceipt is reported as a repeat acknowledgement,
				// not as an error.
				itsMessage = "Processed acknowledgement receipt for TransactionId "
						+ pTransactionId;
			} else {
				itsMessage = "TransactionId " + pTransactionId
						+ " has already been acknowledged";
			}
		}
		return itsMessage;
	}
}
