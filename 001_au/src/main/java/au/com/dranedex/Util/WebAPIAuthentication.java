package au.com.dranedex.Util;

/**
 * A web API class for logging in a user, returning a session key for Bearer authorisation, and for changing a password
 */

@WebPath("/api/authentication")
public class WebAPIAuthentication {

	/**
	 * @param postData JSON credentials {"Username":..,"Password":..}
	 * @return the session key
	 */
	@WebPOST(Action=AuthorisationActionEnum.READ, Authentication=WebSecurityAuthenticationEnum.PUBLIC)
	@WebContent(WebContent.MediaType.TEXT_PLAIN)
	public String login(String postData) throws Exception {

		UserCredentials cred = JsonUtilities.fromJson(postData, UserCredentials.class);
		String sessionKey = (cred == null) ? null : AuthenticationManager.getInstance().authenticateUser(cred.Username, cred.Password);
		if (sessionKey == null) {
			throw new Exception("Invalid credentials");
		}

		return sessionKey;
	}

	/**
	 * @param postData JSON credentials holding the user and the new password
	 */
	@WebPOST(Action=AuthorisationActionEnum.WRITE, AdminAccessOnly=true, Path="password")
	@WebContent(WebContent.MediaType.TEXT_PLAIN)
	public String changePassword(String postData) throws Exception {

		UserCredentials cred = JsonUtilities.fromJson(postData, UserCredentials.class);
		AuthenticationManager.getInstance().updatePassword(cred.Username, cred.Password);

		return "Updated password of user " + cred.Username;
	}
}
