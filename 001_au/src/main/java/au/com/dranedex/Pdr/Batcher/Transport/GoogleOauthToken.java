/*
 * A held token with its type, expiry date and an error counter.
 */
package au.com.dranedex.Pdr.Batcher.Transport;

import java.util.Date;

class GoogleOauthToken 
{
	public long error_count;
	public String token_type;
	public String access_token;
	public Date expiryDate;
}
