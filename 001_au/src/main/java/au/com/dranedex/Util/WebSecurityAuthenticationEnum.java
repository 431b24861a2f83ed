package au.com.dranedex.Util;

/**
 * Web service security specification used by {@link au.com.dranedex.Util.WebGET} annotations
 * <p>
 * Used to determine the level of authentication required to access a service:
 * <ul>
 * <li>PUBLIC - no security required to access the end point
 * <li>AUTHENTICATED - authenticated session is required before access permitted
 * </ul>
 */
public enum WebSecurityAuthenticationEnum {
	/** Anyone can call the web service method (as long as they are allowed to access from their host) */
	PUBLIC,
	/** The caller needs to be already authenticated against the web server */
	AUTHENTICATED
}
