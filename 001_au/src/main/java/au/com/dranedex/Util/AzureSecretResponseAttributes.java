package au.com.dranedex.Util;

/** 
 * Maps the response attributes for the Azure Services
 */
class AzureSecretResponseAttributes {
	public boolean enabled;
	/**
	 * Timestamps are kept as the raw long values from the response.
	 */
	public long created;
	public long updated;
	public String recoveryLevel;
}
