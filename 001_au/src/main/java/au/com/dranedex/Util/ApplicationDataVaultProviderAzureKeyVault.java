/*
 * Reads secrets from Azure Key Vault with a bearer token obtained from a managed identity
 * endpoint. initialise stores the config, reads the endpoint and secret from the environment for
 * CMI, and calls getToken; a null token stops initialisation. getToken supports VMMI (the metadata
 * address with a Metadata header) and CMI (MSI_ENDPOINT with an X-IDENTITY-HEADER header). Both
 * parse access_token and expires_on from the reply. getValue refreshes the token when it is
 * missing or expired, then GETs the named secret from the vault URL in Reference, logging errors
 * and returning null.
 */
package au.com.dranedex.Util;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApplicationDataVaultProviderAzureKeyVault  implements ApplicationDataVaultProviderInt {
	private static Logger logger = LoggerFactory.getLogger(ApplicationDataVaultProviderAzureKeyVault.class);
	
	private static final String ID = "AZURE_KEY_VAULT";
	
	private static final String AUTH_METHOD_VMMI = "VMMI";
	private static final String AUTH_METHOD_CMI = "CMI";

	private static final String CMI_ENV_MSI_ENDPOINT = "MSI_ENDPOINT";
	private static final String CMI_ENV_MSI_SECRET = "MSI_SECRET";

	private DataVault Config;
	private ApplicationDataVaultToken Token;
	
	// AuthMethod CMI settings, read from the environment
	private String msiEndpoint;
	private String msiSecret;

	
	@Override
	public String getId(){
		return ID;
	}

	@Override
	public void initialise(DataVault aConfig) throws Exception {
		if (Util.isBlank(aConfig.Reference)) Util_Logger.error(logger, "URL reference is not defined for Azure Key Vault ["+aConfig.Name+"]");
		if (Util.isBlank(aConfig.AuthMethod)) Util_Logger.error(logger, "Auth Method is not defined for Azure Key Vault ["+aConfig.Name+"]");
		// The environment is read once, here; later changes to these variables are not seen by
		// getToken.
		if (aConfig.AuthMethod.equalsIgnoreCase(AUTH_METHOD_CMI)) {
			msiEndpoint = System.getenv(CMI_ENV_MSI_ENDPOINT);
			msiSecret = System.getenv(CMI_ENV_MSI_SECRET);
			if (Util.isBlank(msiEndpoint)) Util_Logger.error(logger, "Unable to extract envionment variable ["+CMI_ENV_MSI_ENDPOINT+"] for Azure Key Vault ["+aConfig.Name+"]");
			if (Util.isBlank(msiSecret)) Util_Logger.error(logger, "Unable to extract envionment variable ["+CMI_ENV_MSI_SECRET+"] for Azure Key Vault ["+aConfig.Name+"]");
		}
		// Config must be assigned before getToken, which reads AuthMethod and MetadataURL from it.
		Config = aConfig;
		Token = getToken();
		if (Token == null) throw new Exception("Failed to intialise Azure Key Vault ["+Config.Name+"]");
	}

	private ApplicationDataVaultToken getToken() {
		ApplicationDataVaultToken result = null;
		// Unlike the AWS provider, this is an exact match ignoring case, not a prefix match.
		if (Config.AuthMethod.equalsIgnoreCase(AUTH_METHOD_VMMI)) {
			HttpURLConnection connection = null;
			try {
				// The resource parameter is the URL-encoded Key Vault address, so the token is
				// issued for Key Vault. The base address is MetadataURL, or the literal passed to
				// Util.isBlank.
				connection = WebHelper.getHttpURLConnection(new URL(Util.isBlank(Config.MetadataURL, "http://169.254.169.254")+"/metadata/identity/oauth2/token?api-version=2018-02-01&resource=https%3A%2F%2Fvault.azure.net"), "GET", new WebRequestConfig() {
					@Override
					public void configure(HttpURLConnection connection) {
						connection.setRequestProperty("Metadata", "true");
					}
				});
				
				WebHttpResponse webResp = WebHelper.readResponse(connection);
				if (webResp.ReturnCode != HttpURLConnection.HTTP_OK) {
					throw new Exception("HTTP Response code "+webResp.ReturnCode);
				}
				AzureTokenResponse theTokenResp = JsonUtilities.fromJson(webResp.Body, AzureTokenResponse.class);
				// expires_on is in seconds and is scaled to milliseconds for the Date; for
				// example, 60 becomes 60000.
				result = new ApplicationDataVaultToken(theTokenResp.access_token, new Date(theTokenResp.expires_on*1000l));
				connection.disconnect();
			}
			catch(Exception ex) {
				Util_Logger.errorNoRaise(logger, "Error extracting managed identity token for Azure Key Vault: "+ex.getMessage(), ex);
			}
			finally {
				if (connection != null) connection.disconnect();
			}
		}
		else if (Config.AuthMethod.equalsIgnoreCase(AUTH_METHOD_CMI)) {
			HttpURLConnection connection = null;
			try {
				// msiEndpoint is used as the whole base URL, and the query string is appended
				// after '?'.
				connection = WebHelper.getHttpURLConnection(new URL(msiEndpoint+"?api-version=2019-08-01&resource=https%3A%2F%2Fvault.azure.net"), "GET", new WebRequestConfig() {
					@Override
					public void configure(HttpURLConnection connection) {
						connection.setRequestProperty("X-IDENTITY-HEADER", msiSecret);
					}
				});
				WebHttpResponse webResp = WebHelper.readResponse(connection);
				if (webResp.ReturnCode != HttpURLConnection.HTTP_OK) {
					throw new Exception("HTTP Response code "+webResp.ReturnCode);
				}
				AzureTokenResponse theTokenResp = JsonUtilities.fromJson(webResp.Body, AzureTokenResponse.class);
				result = new ApplicationDataVaultToken(theTokenResp.access_token, new Date(theTokenResp.expires_on*1000l));
				connection.disconnect();
			}
			catch(Exception ex) {
				Util_Logger.errorNoRaise(logger, "Error extracting managed identity token for Azure Key Vault: "+ex.getMessage(), ex);
			}
			finally {
				if (connection != null) connection.disconnect();
			}
		}
		else {
			// With any other method, result stays null, so initialise throws.
			Util_Logger.errorNoRaise(logger, "Detected unsupported Auth_Method ["+Config.AuthMethod+"] in Azure Key Vault ["+Config.Name+"] configuration");
		}
		return result;
	}

	@Override
	public String getValue(String aKey) {
		String result = null;
		// Fetches a new token when none exists or the current one has expired; if that fails,
		// Token stays null and the branch below logs it.
		if (Token == null) Token = getToken();
		else if (Token.isExpired()) Token = getToken();
		if (Token == null) Util_Logger.errorNoRaise(logger, "Unable to extract Azure Key Vault secret ["+aKey+"] as authorisation token is unavailable");
		else {
			HttpURLConnection connection = null;
			try {
				// The key is appended as written; for example, Reference R and key db-password
				// give R/secrets/db-password?api-version=2016-10-01.
				connection = WebHelper.getHttpURLConnection(new URL(Config.Reference+"/secrets/"+aKey+"?api-version=2016-10-01"), "GET", new WebRequestConfig() {
					@Override
					public void configure(HttpURLConnection connection) {
						// Token is read when the callback runs, which is after any refresh above.
						connection.setRequestProperty("Authorization", "Bearer "+Token.getToken());
					}
				});
				
				WebHttpResponse webResp = WebHelper.readResponse(connection);
				if (webResp.ReturnCode != HttpURLConnection.HTTP_OK) {
					throw new Exception("HTTP Response code "+webResp.ReturnCode);
				}
				AzureSecretResponse theSecretResp = JsonUtilities.fromJson(webResp.Body, AzureSecretResponse.class);
				result = theSecretResp.value;
				// attributes.updated is in seconds and is scaled to milliseconds before
				// formatting.
				Util_Logger.info(logger, "Successfully extracted secret ["+aKey+"] from Azure Key Vault ["+Config.Name+"], value last updated "+Util.dateToStr(new Date(theSecretResp.attributes.updated*1000l), "dd/MM/yyyy HH:mm:ss"));
				connection.disconnect();
			}
			catch(Exception ex) {
				Util_Logger.errorNoRaise(logger, "Unable to extract Azure Key Vault secret ["+aKey+"]: "+ex.getMessage(), ex);
			}
			finally {
				if (connection != null) connection.disconnect();
			}
		}
		return result;
	}
}
