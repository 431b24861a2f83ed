package au.com.dranedex.Pdr.Common;

import au.com.dranedex.Util.AuthorisationActionEnum;
import au.com.dranedex.Util.JsonUtilities;
import au.com.dranedex.Util.WebContent;
import au.com.dranedex.Util.WebGET;
import au.com.dranedex.Util.WebPath;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * REST endpoint exposing the monitoring manager's in-memory buffer of recent log records
 */
@WebPath("/api/logger")
public class WebAPILogger {

	public WebAPILogger() {
	}

	/**
	 * Returns the currently buffered log records as JSON, ordered most-recent-first
	 * @return JSON array of cached logger records
	 * @throws Exception if the records cannot be retrieved or serialised
	 */
	@WebGET(Action = AuthorisationActionEnum.READ)
	@WebContent(WebContent.MediaType.APPLICATION_JSON)
	public String getLoggerData() throws Exception {
		// The records are copied into a new list so that sorting does not reorder the manager's
		// own collection.
		List itsData = new ArrayList(pdrMonitorManager.getInstance()
				.getCurrentLogRecs());
		// Comparing right against left gives descending order, newest event first.
		itsData.sort((Comparator) (pLeft, pRight) -> {
			return ((pdrLoggerRec) pRight).getEventDate().compareTo(
					((pdrLoggerRec) pLeft).getEventDate());
		});
		return JsonUtilities.toJson(itsData);
	}
}
