/*
 * Holds the payload data string of a GCP Secret Manager response.
 */
package au.com.dranedex.Util;

/**
 * See GoogleSecretResponse
 *
 */

class GoogleSecretResponsePayload
{
	public String data;
}
