package au.com.dranedex.Pdr.Common;

import au.com.dranedex.Util.AuthorisationActionEnum;
import au.com.dranedex.Util.WebContent;
import au.com.dranedex.Util.WebGET;
import au.com.dranedex.Util.WebPath;

/**
 * REST endpoint exposing the monitoring manager's latest performance records. Each request
 * must carry a UUID that is checked by the monitoring manager
 */
@WebPath("/api/monitor/performance")
public class WebAPIMonitorPerformance {

	/** UUID supplied by the caller, checked by the monitoring manager */
	public String UUID;

	public WebAPIMonitorPerformance() {
	}

	/**
	 * Returns the XML representation of the latest performance records
	 * @return XML document of the latest performance records
	 * @throws Exception if the UUID check fails or the response cannot be built
	 */
	@WebGET(Action = AuthorisationActionEnum.READ)
	@WebContent(WebContent.MediaType.TEXT_XML)
	public String getPerformanceData() throws Exception {
		pdrMonitorManager itsMgr = pdrMonitorManager.getInstance();
		// The UUID is checked before the records are fetched. Nothing is caught here, so anything
		// the check throws reaches the caller.
		itsMgr.checkUUID(UUID);
		return itsMgr.getLatestPerfRecs();
	}
}
