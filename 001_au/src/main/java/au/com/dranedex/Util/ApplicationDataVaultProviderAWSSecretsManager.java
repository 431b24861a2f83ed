/*
 * Fetches secrets from AWS Secrets Manager using credentials taken from the EC2 instance metadata
 * service. initialise stores the vault config and calls getToken, which makes three metadata calls
 * in order and packs the returned credentials into one token. The calls are a PUT for a session
 * token, a GET for the region, and a GET for the role credentials named by ServiceContext.
 * getValue refreshes that token when it is absent or expired and signs a GetSecretValue POST for
 * the secret named by Reference. It then returns the member named by the key from the secret's
 * JSON string. Failures in getToken and getValue are logged and give null.
 */
package au.com.dranedex.Util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import uk.co.lucasweb.aws.v4.signer.HttpRequest;
import uk.co.lucasweb.aws.v4.signer.Signer;
import uk.co.lucasweb.aws.v4.signer.credentials.AwsCredentials;
import uk.co.lucasweb.aws.v4.signer.hash.Sha256;

public class ApplicationDataVaultProviderAWSSecretsManager  implements ApplicationDataVaultProviderInt {
	private static Logger logger = LoggerFactory.getLogger(ApplicationDataVaultProviderAWSSecretsManager.class);
	
	private static final String ID = "AWS_SECRETS_MANAGER";
	
	private static final String AUTH_METHOD_VMMI = "VMMI";

	private DataVault Config;
	private ApplicationDataVaultToken Token;
	/**
	 * Set during getToken and used later for the default service URL and for signing, so getValue
	 * depends on getToken having succeeded at least once.
	 */
	private String Region;
	/**
	 * Session token from the first metadata call; the anonymous configure callbacks read it to
	 * send as a header on the two calls that follow.
	 */
	private String MetaAccessToken;

	
	@Override
	public String getId(){
		return ID;
	}

	@Override
	public void initialise(DataVault aConfig) throws Exception {
		if (Util.isBlank(aConfig.Reference)) Util_Logger.error(logger, "URL reference is not defined for AWS Secrets Manager ["+aConfig.Name+"]");
		if (Util.isBlank(aConfig.AuthMethod)) Util_Logger.error(logger, "Auth Method is not defined for AWS Secrets Manager ["+aConfig.Name+"]");
		if (Util.isBlank(aConfig.ServiceContext)) Util_Logger.error(logger, "Service context is not defined for AWS Secrets Manager ["+aConfig.Name+"]");

		// Config must be assigned before getToken, because getToken reads AuthMethod, MetadataURL
		// and ServiceContext from it.
		Config = aConfig;
		Token = getToken();
		if (Token == null) throw new Exception("Failed to intialise AWS Secrets Manager ["+Config.Name+"]");
	}

	private ApplicationDataVaultToken getToken() {
		ApplicationDataVaultToken result = null;
		// This is a prefix match after upper-casing, so both "vmmi" and "VMMI_X" select this path;
		// any other value is logged as unsupported and gives null.
		if (Config.AuthMethod.toUpperCase().startsWith(AUTH_METHOD_VMMI)) {
			HttpURLConnection connection = null;
			try {
				// The base address is MetadataURL, or the literal passed as the second argument to
				// Util.isBlank.
				URL theURL = new URL(Util.isBlank(Config.MetadataURL, "http://169.254.169.254")+"/latest/api/token");
				connection = WebHelper.getHttpURLConnection(theURL, "PUT", new WebRequestConfig() {
					@Override
					public void configure(HttpURLConnection connection) {
						connection.setRequestProperty("X-aws-ec2-metadata-token-ttl-seconds", "21600");	
					}
				});
				
				WebHttpResponse webResp = WebHelper.readResponse(connection);
				// Any status other than 200 raises here; the catch below logs it, so getToken
				// returns null instead of throwing.
				if (webResp.ReturnCode != HttpURLConnection.HTTP_OK) {
					throw new Exception("URL "+theURL.getPath()+" HTTP Response code "+webResp.ReturnCode);
				}
				MetaAccessToken = webResp.Body;
				
				// The next call reassigns connection, so the previous one is closed first; finally
				// only closes the last one.
				connection.disconnect();
				URL theAltURL = new URL(Util.isBlank(Config.MetadataURL, "http://169.254.169.254")+"/latest/meta-data/placement/region");
				connection = WebHelper.getHttpURLConnection(theAltURL, "GET", new WebRequestConfig() {
					@Override
					public void configure(HttpURLConnection connection) {
						connection.setRequestProperty("X-aws-ec2-metadata-token", MetaAccessToken);
					}
				});
				
				WebHttpResponse webRespAlt = WebHelper.readResponse(connection);
				if (webRespAlt.ReturnCode != HttpURLConnection.HTTP_OK) {
					throw new Exception("URL "+theAltURL.getPath()+" HTTP Response code "+webRespAlt.ReturnCode);
				}
				Region = webRespAlt.Body;
				
				connection.disconnect();
				URL theFinalURL = new URL(Util.isBlank(Config.MetadataURL, "http://169.254.169.254")+"/latest/meta-data/iam/security-credentials/"+Config.ServiceContext);
				connection = WebHelper.getHttpURLConnection(theFinalURL, "GET", new WebRequestConfig() {
					@Override
					public void configure(HttpURLConnection connection) {
						connection.setRequestProperty("X-aws-ec2-metadata-token", MetaAccessToken);
					}
				});
				
				WebHttpResponse webRespFinal = WebHelper.readResponse(connection);
				if (webRespFinal.ReturnCode != HttpURLConnection.HTTP_OK) {
					throw new Exception("URL "+theFinalURL.getPath()+" HTTP Response code "+webRespFinal.ReturnCode);
				}
				
				AWSKeyResponse theKeyResp = JsonUtilities.fromJson(webRespFinal.Body, AWSKeyResponse.class);
				
				// The three credential parts are joined with ':' so they fit in one token string,
				// and getValue splits them again. For example "AKID:SECRET:SESSION" gives access
				// key AKID, secret key SECRET and session token SESSION. Expiration drives the
				// isExpired check.
				result = new ApplicationDataVaultToken(theKeyResp.AccessKeyId+":"+theKeyResp.SecretAccessKey+":"+theKeyResp.Token, theKeyResp.Expiration);
				connection.disconnect();
			}
			catch(Exception ex) {
				Util_Logger.errorNoRaise(logger, "Error extracting managed identity token for AWS Secrets Manager : "+ex.getMessage(), ex);
			}
			finally {
				if (connection != null) connection.disconnect();
			}
		}
		else {
			Util_Logger.errorNoRaise(logger, "Detected unsupported Auth_Method ["+Config.AuthMethod+"] in AWS Secrets Manager ["+Config.Name+"] configuration");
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
		if (Token == null) Util_Logger.errorNoRaise(logger, "Unable to extract AWS Secrets Manager secret ["+aKey+"] as authorisation token is unavailable");
		else {
			HttpURLConnection connection = null;
			try {
				OffsetDateTime theNow = OffsetDateTime.now(ZoneOffset.UTC);
			    // One UTC timestamp in yyyyMMdd'T'HHmmss'Z' form is used both in the signed
			    // headers and in the X-Amz-Date header that is sent; if the two differed, the
			    // signature would not match.
			    String theTimestampStr = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'").format(theNow);
			    AWSSecretRequest theRequest = new AWSSecretRequest();
			    // Reference names the whole secret, while aKey only selects a JSON member inside
			    // its AWSCURRENT version.
			    theRequest.SecretId = Config.Reference;
			    theRequest.VersionStage = "AWSCURRENT";
			    final String thePayload = JsonUtilities.toJson(theRequest);
			    // The SHA-256 of the exact body is passed to the signer, so the body written later
			    // must be this same payload string.
			    final String payloadHash = Sha256.get(thePayload, Charset.forName("UTF-8")); 
			    
			    String[] theTokenCols = Util.getColumns(Token.getToken(), ':');
			    String accessKeyId = theTokenCols[0];
			    String theSecretAccessKey = theTokenCols[1];
			    final String theToken = theTokenCols[2];
			    
			    // When ServiceURL is blank, the endpoint is built from the region; for example,
			    // region ap-southeast-2 gives the secretsmanager.ap-southeast-2 host. The Host
			    // header is then taken from the URL's authority.
			    URL theURL = new URL(Util.isBlank(Config.ServiceURL, "https://secretsmanager."+Region+".amazonaws.com"));
			    String host = theURL.getAuthority();
			    HttpRequest request = new HttpRequest("POST", theURL.toURI());
			    
			    // The headers signed here are set with the same values on the connection below.
			    String theSignature = Signer.builder().awsCredentials(new AwsCredentials(accessKeyId, theSecretAccessKey))
						.header("Host", host)
						.header("X-Amz-Target", "secretsmanager.GetSecretValue")
						.header("Content-Type", "application/x-amz-json-1.1")
						.header("X-Amz-Date", theTimestampStr)
						.region(Region).build(request, "secretsmanager", payloadHash).getSignature();
			    
				// Copied into a final local so the anonymous callback can capture it.
				final String signature = theSignature;

				connection = WebHelper.getHttpURLConnection(theURL, request.getMethod(), new WebRequestConfig() {
					@Override
					public void configure(HttpURLConnection connection) throws IOException {
						connection.setRequestProperty("X-Amz-Target", "secretsmanager.GetSecretValue");
						connection.setRequestProperty("Content-Type", "application/x-amz-json-1.1");
						connection.setRequestProperty("X-Amz-Date", theTimestampStr);
						connection.setRequestProperty("x-amz-security-token", theToken);
						connection.setRequestProperty("Authorization", signature);
						connection.setRequestProperty("Content-Length", Integer.toString(thePayload.length()));
						// The body is written last, because HttpURLConnection rejects header
						// changes once its output stream is opened.
						connection.getOutputStream().write(thePayload.getBytes());
					}
				});
				
				WebHttpResponse webResp = WebHelper.readResponse(connection);
				if (webResp.ReturnCode != HttpURLConnection.HTTP_OK) {
					throw new Exception("HTTP Response code "+webResp.ReturnCode);
				}
				
				AWSSecretResponse theSecretResp = JsonUtilities.fromJson(webResp.Body, AWSSecretResponse.class);
				// For example, a SecretString of {"user":"app","password":"x"} with aKey
				// "password" returns "x"; a blank member raises "Key not found", which is logged
				// below.
				result = JsonUtilities.getJsonMember(theSecretResp.SecretString, aKey);
				if (Util.isBlank(result)) throw new Exception("Key not found");
				// CreatedDate is in seconds and is scaled to milliseconds; for example, 1.5
				// becomes 1500.
				Util_Logger.info(logger, "Successfully extracted secret ["+aKey+"] from AWS Secrets Manager ["+Config.Name+"], value last updated "+Util.dateToStr(new Date(Double.valueOf(theSecretResp.CreatedDate*1000.0).longValue()), "dd/MM/yyyy HH:mm:ss"));
				connection.disconnect();
			}
			catch(Exception ex) {
				Util_Logger.errorNoRaise(logger, "Unable to extract AWS Secrets Manager secret ["+aKey+"]: "+ex.getMessage(), ex);
			}
			finally {
				if (connection != null) connection.disconnect();
			}
		}
		return result;
	}
}
