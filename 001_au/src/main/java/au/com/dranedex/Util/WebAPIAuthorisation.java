package au.com.dranedex.Util;

/**
 * A web API class for showing the authorised context of the caller's session
 */

@WebPath("/api/authorisation")
public class WebAPIAuthorisation {

	/** Session key of the caller, injected by the web handler */
	public String SessionKey;

	@WebGET(Action=AuthorisationActionEnum.READ)
	@WebContent(WebContent.MediaType.TEXT_PLAIN)
	public String getContext() throws Exception {
		return AuthenticationManager.getInstance().getAuthorisedContext(SessionKey);
	}
}
