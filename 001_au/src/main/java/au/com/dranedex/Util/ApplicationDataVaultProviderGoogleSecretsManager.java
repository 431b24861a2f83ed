/*
 * Reads named secrets over HTTP from Google Secret Manager, using a bearer token fetched from the
 * compute instance metadata server. initialise stores the DataVault config and fetches the first
 * token, and throws if none comes back. getValue reuses that token until it reports expired, then
 * fetches a new one before it reads. initialise must run first, because both getToken and getValue
 * read itsConfig. Inside token fetches and secret reads, failures are logged and turn into a null
 * result rather than an exception.
 */
package au.com.dranedex.Util;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApplicationDataVaultProviderGoogleSecretsManager implements ApplicationDataVaultProviderInt
{
   private static Logger logger = LoggerFactory.getLogger(ApplicationDataVaultProviderGoogleSecretsManager.class);

   private static final String ID = "GOOGLE_SECRETS_MANAGER";
   /**
    * getToken matches this as a case-insensitive prefix of AuthMethod, so "vmmi" or "VMMI_SYSTEM"
    * are both accepted.
    */
   private static final String AUTH_METHOD_VMMI = "VMMI";

   private DataVault itsConfig;
   /**
    * Cached access token, shared by getValue calls; null before initialise or after a failed
    * fetch.
    */
   private ApplicationDataVaultToken itsToken;

   public ApplicationDataVaultProviderGoogleSecretsManager()
   {
   }

   @Override
   public String getId()
   {
      return ID;
   }

   @Override
   public void initialise(DataVault config) throws Exception
   {
      if (Util.isBlank(config.Reference))
         Util_Logger.error(logger, "URL reference is not defined for Google Key Vault ["+config.Name+"]");
      if (Util.isBlank(config.AuthMethod))
         Util_Logger.error(logger, "Auth Method is not defined for Google Key Vault ["+config.Name+"]");
      
      itsConfig = config;
      // itsConfig must be assigned before this call, because getToken reads it; a null token means
      // the fetch failed or the auth method is unsupported, so the provider refuses to start.
      itsToken = getToken();
      if (itsToken == null)
         throw new Exception("Failed to intialise Google Key Vault ["+itsConfig.Name+"]");
   }

   /**
    * Returns a new token, or null for an unsupported auth method, a non-200 reply or any exception
    * while connecting or parsing; each of these cases is logged rather than thrown.
    */
   private ApplicationDataVaultToken getToken()
   {
      ApplicationDataVaultToken value = null;
      if (itsConfig.AuthMethod.toUpperCase().startsWith(AUTH_METHOD_VMMI))
      {
         String serviceContext = Util.isBlank(itsConfig.ServiceContext,"default");
         HttpURLConnection connection = null;
         try
         {
            // Builds the token URL from MetadataURL (or the metadata host when blank) plus the
            // service account segment, e.g. context "default" gives
            // .../instance/service-accounts/default/token.
            connection = WebHelper.getHttpURLConnection(new URL(Util.isBlank(itsConfig.MetadataURL, "http://metadata.google.internal")+"/computeMetadata/v1/instance/service-accounts/"+serviceContext+"/token"), 
                  "GET", 
                  new WebRequestConfig()
                  {
                     @Override
                     public void configure(HttpURLConnection connection)
                     {
                        // The metadata server rejects requests that lack this header.
                        connection.setRequestProperty("Metadata-Flavor", "Google");               
                     }
                  });
            WebHttpResponse response = WebHelper.readResponse(connection);
            if (response.ReturnCode != 200)
               throw new Exception("HTTP Response code "+response.ReturnCode);
            
            GoogleTokenResponse resp = JsonUtilities.fromJson(response.Body, GoogleTokenResponse.class);
            // Expiry is now plus expires_in seconds, e.g. 3599 makes isExpired return true just
            // under an hour later.
            value = new ApplicationDataVaultToken(resp.access_token, Util.dateOffset(new Date(), resp.expires_in, Calendar.SECOND));
            connection.disconnect();
         }
         catch (Exception e)
         {
            Util_Logger.errorNoRaise(logger, "Error extracting managed identity token for Google Key Vault: "+e.getMessage(), e);
         }
         finally
         {
            // Disconnects on every path, including when an exception came before the response was
            // read.
            if (connection != null)
            {
               connection.disconnect();
            }
         }
      }
      else
      {
         Util_Logger.errorNoRaise(logger, "Detected unsupported Auth_Method ["+itsConfig.AuthMethod+"] in Google Key Vault ["+itsConfig.Name+"] configuration");
      }
      return value;
   }

   @Override
   public String getValue(String property)
   {
      String value = null;

      // A missing or expired token is fetched again before the read, so one failed fetch does not
      // disable later calls.
      if (itsToken == null)
         itsToken = getToken();
      else if (itsToken.isExpired())
         itsToken = getToken();
      
      if (itsToken == null)
      {
         Util_Logger.errorNoRaise(logger, "Unable to extract Google Key Vault secret ["+property+"] as authorisation token is unavailable");
      }
      else
      {
         HttpURLConnection connection = null;
         try
         {
            String api_key =  Util.isBlank(itsConfig.API_Key, "DEFAULT_API_KEY");      
            // Reference is used as a raw prefix, so it must end with a separator; e.g. Reference
            // ".../secrets/" and property "db_pwd" give
            // ".../secrets/db_pwd/versions/latest:access?key=...", which always reads the latest
            // version.
            connection = WebHelper.getHttpURLConnection(new URL(itsConfig.Reference+property+"/versions/latest:access?key="+api_key), 
                  "GET", 
                  new WebRequestConfig()
                  {
                     @Override
                     public void configure(HttpURLConnection connection)
                     {
                        connection.setRequestProperty("Accept", "application/json");
                        connection.setRequestProperty("Authorization", "Bearer "+itsToken.getToken());
                     }
                  });
            WebHttpResponse response = WebHelper.readResponse(connection);
            if (response.ReturnCode != 200)
               throw new Exception("HTTP Response code "+response.ReturnCode);

            GoogleSecretResponse resp = JsonUtilities.fromJson(response.Body, GoogleSecretResponse.class);
            // The payload arrives base64-encoded; the decoded bytes become a String in the
            // platform default charset.
            value = new String(Base64.getDecoder().decode(resp.payload.data));
            Util_Logger.info(logger, "Successfully extracted secret ["+property+"] from Google Key Vault ["+itsConfig.Name+"])");
            connection.disconnect();
         }
         catch (Exception e)
         {
            // Any failure, including a non-200 status or a reply with no payload, leaves value
            // null for this property.
            Util_Logger.errorNoRaise(logger, "Unable to extract Google Key Vault secret ["+property+"]: "+e.getMessage(), e);
         }
         finally
         {
            if (connection != null)
            {
               connection.disconnect();
            }
         }
      }
      return value;
   }

}
