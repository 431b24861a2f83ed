/*
 * Token response fields: the access token, its type and the expires_in lifetime value.
 */
package au.com.dranedex.Pdr.Batcher.Transport;

class GoogleAuthResponse
{
	public String access_token;
	public String token_type;
	public int expires_in;
}
