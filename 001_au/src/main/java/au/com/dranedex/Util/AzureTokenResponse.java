package au.com.dranedex.Util;

/** 
 * Maps the server response to structure POJO for Azure authentication
 */
class AzureTokenResponse {
	/**
	 * The lower-case underscore names mirror the server response attributes one for one.
	 */
	public String token_type;
	public int expires_in;
	public int ext_expires_in;
	public long expires_on;
	public long not_before;
    public String resource;
	public String access_token;
	public String client_id;
}
