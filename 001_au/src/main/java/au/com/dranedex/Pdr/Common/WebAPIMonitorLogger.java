package au.com.dranedex.Pdr.Common;

import au.com.dranedex.Util.AuthorisationActionEnum;
import au.com.dranedex.Util.WebContent;
import au.com.dranedex.Util.WebGET;
import au.com.dranedex.Util.WebPath;

/**
 * REST endpoint exposing the monitoring manager's latest log records. Each request must
 * carry a UUID that is checked by the monitoring manager
 */
@WebPath("/api/monitor/logger")
public class WebAPIMonitorLogger {

	/** UUID supplied by the caller, checked by the monitoring manager */
	public String UUID;

	public WebAPIMonitorLogger() {
	}

	/**
	 * Returns the XML representation of the latest log records
	 * @return XML document of the latest logger records
	 * @throws Exception if the UUID check fails or the response cannot be built
	 */
	@WebGET(Action = AuthorisationActionEnum.READ)
	@WebContent(WebContent.MediaType.TEXT_XML)
	public String getLoggerData() throws Exception {
		pdrMonitorManager itsMgr = pdrMonitorManager.getInstance();
		// The UUID is checked before the records are fetched. Nothing is caught here, so anything
		// the check throws reaches the caller.
		itsMgr.checkUUID(UUID);
		return itsMgr.getLatestLogRecs();
	}
}
