package au.com.dranedex.Util;

/**
 * Temporary JSON formatted token generation response class.<p>
 */

class GoogleTokenResponse
{
	/**
	 * Names mirror the JSON keys, hence snake_case. expires_in is read as an int.
	 */
	public String access_token;
	public int expires_in;
	public String token_type;
}
