package au.com.dranedex.Util;

import java.util.Date;

/**
 * Class stores details of an authentication session token for the application
 */
class AuthenticationToken {
	public String SessionKey;
	public IdentityPrincipal IssuedTo;
	public Date Created;
	/**
	 * Refreshed by validateToken. Eviction compares it with TokenExpiryMins.
	 */
	public Date LastAccessed;
}
