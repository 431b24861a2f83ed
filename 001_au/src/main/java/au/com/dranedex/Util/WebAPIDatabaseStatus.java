package au.com.dranedex.Util;

/**
 * A web API class for showing the space usage of the reported database tablespaces
 */

@WebPath("/api/database/status")
public class WebAPIDatabaseStatus {

	@WebGET(Action=AuthorisationActionEnum.READ)
	@WebContent(WebContent.MediaType.APPLICATION_JSON)
	public String getStatus() throws Exception {

		DatabaseStatus status = new DatabaseStatus();
		status.Space.Tablespaces = DbManager.getDbHandler().getSpaceUsage();

		return JsonUtilities.toJson(status);
	}
}
