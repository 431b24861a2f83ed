/*
 * Plain data holder for an access key, secret, session token and expiry.
 */
package au.com.dranedex.Util;

class AWSKeyResponse {
    public String Code;
    public java.util.Date LastUpdated;
    public String Type;
    public String AccessKeyId;
    public String SecretAccessKey;
    public String Token;
    public java.util.Date Expiration;
}
