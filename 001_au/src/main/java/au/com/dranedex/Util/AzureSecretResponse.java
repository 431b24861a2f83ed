package au.com.dranedex.Util;

/** 
 * Maps the response attributes for the Azure Services
 */
class AzureSecretResponse {
	/**
	 * Field names mirror the service response attribute names, so they keep its spelling.
	 */
	public String value;
	public String id;
	public AzureSecretResponseAttributes attributes;
}
