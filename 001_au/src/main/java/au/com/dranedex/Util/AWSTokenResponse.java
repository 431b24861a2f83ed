/*
 * Data holder for an access token reply: token, lifetime and type.
 */
package au.com.dranedex.Util;

@java.lang.SuppressWarnings(value = "unused")
class AWSTokenResponse {
    public String access_token;
    public int expires_in;
    public String token_type;
}
