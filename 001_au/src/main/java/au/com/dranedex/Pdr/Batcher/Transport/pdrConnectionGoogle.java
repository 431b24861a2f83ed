package au.com.dranedex.Pdr.Batcher.Transport;

import au.com.dranedex.Util.ApplicationException;
import au.com.dranedex.Util.FileUtilities;
import au.com.dranedex.Util.FtpFileInfo;
import au.com.dranedex.Util.FtpFileTypeEnum;
import au.com.dranedex.Util.JsonUtilities;
import au.com.dranedex.Util.Util;
import au.com.dranedex.Util.Util_Logger;
import au.com.dranedex.Util.WebClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import javax.net.ssl.HttpsURLConnection;

import org.jose4j.jws.AlgorithmIdentifiers;
import org.jose4j.jws.JsonWebSignature;
import org.jose4j.jwt.JwtClaims;
import org.jose4j.jwt.NumericDate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements a pdrConnectionInt abstract transport interface to files in a Google blob
 * 
 * lockFile: This version of the transport does not implement file locks
 */
public class pdrConnectionGoogle implements pdrConnectionInt {
	private static int OAUTH_TOKEN_MINIMUM_LIFE_MINS=10;
	private static int OAUTH_TOKEN_RENEW_BEFORE_EXPIRY_MINS=5;
	
	private static Logger logger = LoggerFactory.getLogger(pdrConnectionGoogle.class);
	private String itsDataSourceId;
	private String itsServiceAccountKeyFile;
	private String itsServiceAccountKeyContents;
	private String itsBaseURL;
	private String itsTokenURL;
	private String itsCurrentDir;
	private boolean itsGetFileModifiedTime;
	private int itsOAuthTokenExpiryMins;
	private pdrConnectionLocal itsLocal;
	private GoogleOauthToken itsOAuthToken;
	private int itsErrorsBeforeTokenRefresh;
	private WebClient itsWebClient;
	
	/**
	 * Constructs a transport client connected to a Google blob
	 * @param dataSourceId
	 * @param serviceAccountKeyFile Optional. The path to a GCP service account JSON configuration file containing private keys
	 * @param serviceAccountKeyContents Optional. Alternative to serviceAccountKeyFile for containing the contents of the JSON file
	 * @param baseURL  The URL to the GCP storage API
	 * @param proxy The web proxy to connect on.  Set to Proxy.NO_PROXY if no proxy is configured.
	 * @param connectTimeout elapsed time in ms before an initial HTTP connect times out
	 * @param readTimeout elapsed time in ms before an HTTP read times out
	 * @param getFileModifiedTime
	 * @param tokenExpiryMins Optional. The requested validity life in mins for the oAuth JWT token for accessing the blob, never less than OAUTH_TOKEN_MINIMUM_LIFE_MINS
	 * @param errorsBeforeTokenRefresh
	 * @param tokenURL The URL of the Google oAuth token service, also the audience of the JWT sent to it
	 */
	public pdrConnectionGoogle(String dataSourceId, String serviceAccountKeyFile, String serviceAccountKeyContents, String baseURL,
			Proxy proxy, int connectTimeout, int readTimeout, boolean getFileModifiedTime, int tokenExpiryMins, int errorsBeforeTokenRefresh, String tokenURL) {
		itsTokenURL=tokenURL;
		itsDataSourceId=dataSourceId;
		itsServiceAccountKeyFile=serviceAccountKeyFile;
		itsServiceAccountKeyContents=serviceAccountKeyContents;
		itsBaseURL=baseURL;
		itsGetFileModifiedTime=getFileModifiedTime;
		itsOAuthTokenExpiryMins=Math.max(tokenExpiryMins, OAUTH_TOKEN_MINIMUM_LIFE_MINS);
		itsErrorsBeforeTokenRefresh=errorsBeforeTokenRefresh;
		itsLocal=new pdrConnectionLocal(dataSourceId);
		itsWebClient=new WebClient(proxy, connectTimeout, readTimeout);
	}


	@Override
	public String getDataSourceId() {
		return itsDataSourceId;
	}

	
	@Override
	public boolean supportsFileTimestamps() {
		return false;
	}


	@Override
	public boolean supportsFileMasks() {
		return true;
	}


	@Override
	/**
	 * A Google connection does not support maintaining directories, so any call throws an exception
	 */
	public void makeDir(String directory) throws Exception {
		throw new Exception("Google connection does not support a directory create operation");		
	}

	@Override
	/**
	 * A Google connection does not support maintaining directories, so any call simply stores
	 * the method parameter for future operations
	 */
	public void changeDir(String directory) throws Exception {
		itsCurrentDir=directory;
	}

	/**
	 * Validates the existing access token and refreshes it if necessary
	 * @throws ApplicationException
	 */
	private void validateOAuthToken () throws ApplicationException {
		String tokenAudience=itsTokenURL;
		String tokenScope="https://www.googleapis.com/auth/cloud-platform";
		GoogleRequestParameters requestParameters;
		PrivateKey privateKey;
		GoogleServiceAccountKeyParameters keyParameters;
		JwtClaims claims;
		JsonWebSignature jws;
		HttpsURLConnection con = null;
		boolean refreshToken = false;		
		

		try {			
			// Retrieve the oAuth token, if required
			if (itsOAuthToken==null) {				
				refreshToken=true;
			}
			else if (itsOAuthToken.error_count>0) {
				refreshToken=true;
			}
			else {
				refreshToken=Util.dateOffset(new Date(), OAUTH_TOKEN_RENEW_BEFORE_EXPIRY_MINS, Calendar.MINUTE).after(itsOAuthToken.expiryDate);
			}
			
			if (refreshToken) {
				itsOAuthToken=null;
				
				// Load the service account key contents
				String serviceAccountKeyContents=itsServiceAccountKeyContents;

				if (Util.isBlank(serviceAccountKeyContents)) {
					if (!Util.isBlank(itsServiceAccountKeyFile)) {
						if (Files.exists(Paths.get(itsServiceAccountKeyFile))) {
							serviceAccountKeyContents = new String(Files.readAllBytes(Paths.get(itsServiceAccountKeyFile)));
						}
						else {
							throw new Exception("Unable to find Google service account key file " + itsServiceAccountKeyFile);
						}
					}
					else {
						throw new Exception("Missing Google service account key file parameter for access to Google Storage");
					}
				}
				
				if (Util.isBlank(serviceAccountKeyContents)) {
					throw new Exception("Unable to find Google service account key contents");
				}
				
				keyParameters=JsonUtilities.fromJson(serviceAccountKeyContents, GoogleServiceAccountKeyParameters.class);
				
				// The new token is only stored once the request has succeeded
				GoogleOauthToken newToken = new GoogleOauthToken ();
				
				Date today = new Date ();
				newToken.expiryDate=Util.dateOffset(today, itsOAuthTokenExpiryMins, Calendar.MINUTE);
				
				// Extract the private key from the key contents
				StringBuilder privateKeyPEM = new StringBuilder();
				String privateKeyContent=keyParameters.private_key;

				// Strip out the header and footer
				BufferedReader bufferedReader = new BufferedReader(new StringReader(privateKeyContent));
				String line;
				while ((line = bufferedReader.readLine()) != null) {
					if (!line.startsWith("-")) {
						privateKeyPEM.append(line);
					}
				}
				
				// Construct a private key
				byte[] PEMbyteArray = Base64.getDecoder().decode(privateKeyPEM.toString());
				PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(PEMbyteArray);
				KeyFactory keyFactory = KeyFactory.getInstance("RSA");
				privateKey = keyFactory.generatePrivate(keySpec);
						
				// Create Oauth JWT claim set 
				claims = new JwtClaims();
				claims.setSubject(keyParameters.client_email);
				claims.setIssuer(keyParameters.client_email);  
				claims.setIssuedAt(NumericDate.fromMilliseconds(today.getTime()));
				claims.setExpirationTime(NumericDate.fromMilliseconds(newToken.expiryDate.getTime()));
				claims.setClaim("scope", tokenScope);  
				claims.setAudience(tokenAudience);
				
				// Sign the request
				jws = new JsonWebSignature();
				jws.setPayload(claims.toJson());
				jws.setKey(privateKey);
				jws.setAlgorithmHeaderValue(AlgorithmIdentifiers.RSA_USING_SHA256);
				jws.setHeader("typ","JWT");
				jws.setHeader("kid", keyParameters.private_key_id);
				jws.sign();
				
				String assertion = jws.getCompactSerialization();
				
				// Send output
				String payLoad;
				payLoad="grant_type=urn:ietf:params:oauth:grant-type:jwt-bearer&assertion=" + assertion;
				byte[] bytes = payLoad.getBytes();
				
				requestParameters = new GoogleRequestParameters();
				requestParameters.method="POST";
				requestParameters.content_type="application/x-www-form-urlencoded";
				requestParameters.content_length=Integer.toString(bytes.length);
				con=getHttpURLConnection(tokenAudience, requestParameters, false);
				
				OutputStream os = con.getOutputStream();
				os.write(bytes);
				con.connect();
				
				// Read the oAuth token and expiry date
				if (con.getResponseCode()==HttpURLConnection.HTTP_OK) {
					// Accept any charset suffix on the JSON content type
					if (con.getContentType().toLowerCase().startsWith("application/json")) {
						try {
							BufferedReader br = new BufferedReader(new InputStreamReader((con.getInputStream())));
							String jsonOutput = br.lines().collect(Collectors.joining("\n"));
							GoogleAuthResponse authResponse =JsonUtilities.fromJson(jsonOutput, GoogleAuthResponse.class);
							newToken.access_token=authResponse.access_token;
							newToken.token_type=authResponse.token_type;
							itsOAuthToken=newToken;
						}
						catch (Exception e) {
							throw new Exception ("Error parsing Google oAuth token request response: " + e.getMessage());
						}					
					}
					else {
						throw new Exception ("Unexpected content type " + con.getContentType() + " from Google oAuth token request");
					}					
				}
				else {
					BufferedReader br = new BufferedReader(new InputStreamReader((con.getErrorStream())));
					String errorOutput = br.lines().collect(Collectors.joining("\n"));
					throw new Exception ("Detected error in Google oAuth token request, return code = " + con.getResponseCode() + ", Message=" + errorOutput);
				}					
			}	
		}
		catch (Exception e) {			
			// Cleanup and exit
			if (con!=null) {
				con.disconnect();
			}
			con=null;
			Util_Logger.error(logger, "Error generating oAuth token: " + e.getMessage(), e);				
		}
		
	}

	/**
	 * Creates a secure HTTP connection to the provided URL and appends any optional parameters in the request
	 * @requestParameters the parameters to be added to the HTTP request
	 * @return an HTTP connection to the blob
	 */
	private HttpsURLConnection getHttpURLConnection (String urlString, GoogleRequestParameters requestParameters, boolean validateToken) {
		HttpsURLConnection con = null;

		try {
			
			if (validateToken) {
				validateOAuthToken();
			}

			if (validateToken && itsOAuthToken==null) {
				throw new Exception ("Unable to generate request due to missing OAuth token");
			}
		
			URL url = new URL (urlString);
			con=(HttpsURLConnection) itsWebClient.getHttpURLConnection(requestParameters.method, url);
						
			// Add request parameters to the header
			if (!Util.isBlank(requestParameters.content_type)) {
				con.setRequestProperty ("Content-Type", requestParameters.content_type);
			}
			
			if (!Util.isBlank(requestParameters.content_length)) {
				con.setRequestProperty ("Content-Length", requestParameters.content_length);
			}
			
			// Add the oAuth token to the header
			if (validateToken) {
				con.setRequestProperty("Authorization", itsOAuthToken.token_type + " " + itsOAuthToken.access_token);
			}
			
			// Add any other headers to the header
			for (Map.Entry<String, String> entry : requestParameters.headers.entrySet()) {
		        con.setRequestProperty (entry.getKey(), entry.getValue());
		    }			
		}
		catch (Exception e) {			
			// Cleanup and exit
			if (con!=null) {
				con.disconnect();
			}
			con=null;
			Util_Logger.errorNoRaise(logger, "Error connecting to HTTP URL " + urlString + ": " + e.getMessage());				
		}
		return con;
	}
	
	/**
	 * Creates a secure HTTP connection to the provided URL and appends any optional parameters in the request
	 * @requestParameters the parameters to be added to the HTTP request
	 * @return an HTTP connection to the blob
	 */
	private HttpsURLConnection getHttpURLConnection (String urlString, GoogleRequestParameters requestParameters) {
		return getHttpURLConnection (urlString, requestParameters, true);
	}
	
	/**
	 * Not supported by the Google connection; always throws an exception
	 * @param path  the path to the blob containing the file
	 * @param fileName The blob name on the remote system, including any path information on the remote system
	 * @throws Exception 
	 */
	private Date getFileModifiedDate (String path, String fileName) throws Exception {
		throw new Exception("Google connection does not support a get modified date operation");
	}

	@Override
	public Map<String, FtpFileInfo> listFiles(String path, String fileMask) throws Exception {
		Map<String, FtpFileInfo> fileList = new HashMap<String, FtpFileInfo>();
		HttpsURLConnection con = null;

		try {	
			GoogleRequestParameters requestParameters;

			// Get list of files in the directory
			requestParameters = new GoogleRequestParameters();
			requestParameters.method="GET";
			requestParameters.parameters.put("projection", "noacl");
			requestParameters.parameters.put("delimiter", "/");

			// Request the listing page by page, until the last page has no next page token
			String pageToken = null;
			do {
				if (pageToken != null) {
					requestParameters.parameters.put("pageToken", pageToken);
				}
				String urlString = getURL(path, null, requestParameters);
				Util_Logger.debug(logger, "Polling directory: " + urlString);
				con = getHttpURLConnection(urlString, requestParameters);
				con.connect();

				if (con.getResponseCode()==HttpURLConnection.HTTP_OK) {
					// Accept any charset suffix on the JSON content type
					if (con.getContentType().toLowerCase().startsWith("application/json")) {
						BufferedReader br = new BufferedReader(new InputStreamReader((con.getInputStream())));
						String jsonOutput = br.lines().collect(Collectors.joining("\n"));
						GoogleDirectoryWrapper directoryWrapper = JsonUtilities.fromJson(jsonOutput, GoogleDirectoryWrapper.class);
					
						// Load any files in the directory into the returned map
						// Ignore directories by skipping any element terminating in "/"
						if (directoryWrapper.items!=null) {
							String blobFileName;								
							for (GoogleBlob blob: directoryWrapper.items) {    							
								if (!blob.name.endsWith("/")) {
									blobFileName=blob.name;
									if (blob.name.lastIndexOf("/")>0) {
										blobFileName=blob.name.substring(blob.name.lastIndexOf("/")+1);
									}

									FtpFileInfo fileInfo = new FtpFileInfo();
									fileInfo.setFilename(blobFileName);
									fileInfo.setDirectory(path);
									fileInfo.setModifiedDate(blob.updated, true);
									fileInfo.setSize(blob.size);
									fileInfo.setFileType(FtpFileTypeEnum.FILE);
									fileList.put(fileInfo.getFilename(),fileInfo);									
								}
							}
						}
					
						// Load any prefixes into the returned map.  These are simulated directory names.
						if (directoryWrapper.prefixes!=null) {
							String blobFileName;								
							for (String prefix: directoryWrapper.prefixes) {
								FtpFileInfo fileInfo = new FtpFileInfo();
								blobFileName=prefix;
							
								// Special case:  Remove the terminating "/" on the directory name
								if (blobFileName.endsWith("/")) {
									blobFileName=blobFileName.substring(0, blobFileName.length()-1);
								}
							
								if (blobFileName.lastIndexOf("/")>0) {
									blobFileName=blobFileName.substring(blobFileName.lastIndexOf("/")+1);
								}
								fileInfo.setFilename(blobFileName);
								fileInfo.setDirectory(path);
								fileInfo.setFileType(FtpFileTypeEnum.DIRECTORY);
								fileList.put(fileInfo.getFilename(),fileInfo);										
							}
						}
						pageToken = directoryWrapper.nextPageToken;
						Util_Logger.debug(logger, "Detected " + fileList.size() + " files");    				
					}
					else {
						throw new Exception("Invalid response type " + con.getContentType() + " detected in listFiles");
					}
				}
				else {
					BufferedReader br = new BufferedReader(new InputStreamReader((con.getErrorStream())));
					String errorOutput = br.lines().collect(Collectors.joining("\n"));
					throw new Exception ("Detected error in Google List Blob operation, return code = " + con.getResponseCode() + ", Message=" + errorOutput);
				}
			} while (pageToken != null);
		}
		catch (Exception e) {
			try {				
				con.disconnect();
			}
			catch (Exception ex) {}
			
			// Increment the oauth token error count, if it hasn't already been voided
			if (itsOAuthToken!=null) {
				itsOAuthToken.error_count++;
			}
			
			Util_Logger.error(logger, "Error listing directory " + path + " from web: " + e.getMessage(),e);    			
		}
		return fileList;
	}

	/**
	 * Generates the partial URI to a blob object
	 * @param path
	 * @param fileName
	 * @return the partial URI to the object
	 * @throws Exception 
	 */
	private String getObjectName(String path, String fileName) throws Exception {		
		StringBuilder returnValue = new StringBuilder();
		
		// Build the object name to the blob
		// Take the first element on the path as the bucket, then parse any remaining path elements
		String columns[] = Util.getColumns(path, '/');
		
		StringBuilder objectName = new StringBuilder ();
		// Attach any path info beyond the bucket name to the name
		if (columns.length>1) {
			for (int i=1;i<columns.length;i++) {
				if (i>1) {
					objectName.append("/");
				}
				objectName.append(columns[i]);
			}
			objectName.append("/");
		}
	
		returnValue.append(objectName.toString());
		returnValue.append(fileName);
		
		return returnValue.toString();
	}
	
	
	/**
	 * Parses the provided path and returns the appropriate request URL
	 * @param path the path to the file, including the bucket name, prefixes etc
	 * @param fileName optional filename to append to the URL.  Use null if none
	 * @param requestParameters The HTTPS request parameters for the request
	 * @return a URL to the files to list from the Google system
	 * @throws Exception 
	 */
	private String getURL (String path, String fileName, GoogleRequestParameters requestParameters) throws Exception {
		StringBuilder itsBaseURINoKey = new StringBuilder (itsBaseURL);
		
		String parameterPrefix="?";

		if (!itsBaseURL.endsWith("/")) {
			itsBaseURINoKey.append("/");
		}

		// Add the upload prefix if a post method with upload type
		if (requestParameters.method.equalsIgnoreCase("POST")) {
			itsBaseURINoKey.append("upload/");
		}
						
		// Append the default path prefix
		itsBaseURINoKey.append("storage/v1/b/");
		
		
		// Parse the path
		// Take the first element on the path as the bucket, then parse any remaining path elements
		String columns[] = Util.getColumns(path, '/');
		
		itsBaseURINoKey.append(columns[0]);
		itsBaseURINoKey.append("/o");

		// Attach the optional object name to the path
		if (!Util.isBlank(fileName)) {						
			itsBaseURINoKey.append("/");
			
			itsBaseURINoKey.append(URLEncoder.encode(getObjectName(path, fileName), "UTF-8").replace("+", "%20"));
		}
		else {
			// If no object name is provided, attach any column elements within the path to the prefix

			if (columns.length>1) {
				itsBaseURINoKey.append(parameterPrefix);
				itsBaseURINoKey.append("prefix");
				itsBaseURINoKey.append("=");
				for (int i=1;i<columns.length;i++) {
					itsBaseURINoKey.append(columns[i]);
					itsBaseURINoKey.append("/");
				}
				parameterPrefix="&";
			}
		}

		if (requestParameters!=null) {
			for (Map.Entry<String, String> entry : requestParameters.parameters.entrySet()) {
		        itsBaseURINoKey.append(parameterPrefix);
		        
				itsBaseURINoKey.append(entry.getKey());
				itsBaseURINoKey.append("=");			        
				itsBaseURINoKey.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				parameterPrefix="&";
		    }	
		}
		
		Util_Logger.debug(logger, "Constructed Google URL: " + itsBaseURINoKey.toString());
		return itsBaseURINoKey.toString();
	}

	
	
	
	@Override
	public Date getFile(String path, String localPath, String fileName, Date fileModifiedDate) throws Exception {
		Date returnValue = null;    	
		HttpsURLConnection con=null;    	
		File file = null;
		try {
			GoogleRequestParameters requestParameters;
			
			requestParameters = new GoogleRequestParameters();
			requestParameters.method="GET";
			requestParameters.parameters.put("alt", "media");
			
			String urlString = getURL(path, fileName, requestParameters);
			Util_Logger.debug(logger, "Downloading blob: " + urlString);
			con = getHttpURLConnection(urlString, requestParameters);
			con.connect();
			
			// Successfully downloaded
			if (con.getResponseCode()==HttpURLConnection.HTTP_OK) {    				
				try (InputStream inStream  = con.getInputStream()) {
					file = new java.io.File(localPath + "/" + fileName);
					Files.copy(inStream, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
					if (fileModifiedDate!=null) {
						file.setLastModified(fileModifiedDate.getTime());
					}
				}
			}
			else {
				BufferedReader br = new BufferedReader(new InputStreamReader((con.getErrorStream())));
				String errorOutput = br.lines().collect(Collectors.joining("\n"));
				throw new Exception ("Detected error in Google Get Blob operation, return code = " + con.getResponseCode() + ", Message=" + errorOutput);
			}
		}
		catch (Exception e) {    			    			
			try {				
				con.disconnect();
			}
			catch (Exception ex) {}
			
			try {
				FileUtilities.deleteFile(file);
			}
			catch (Exception ex) {}
			
			// Increment the oauth token error count, if it hasn't already been voided
			if (itsOAuthToken!=null) {
				itsOAuthToken.error_count++;
			}
			
			Util_Logger.error(logger, "Error transferring file " + fileName + " from Google blob: " + e.getMessage(),e);    			
		}
		
		return returnValue;
	}

	@Override
	public void putFile(String sourcePath, String fileName, String destinationPath, Date fileModifiedDate, boolean deleteAfterUpload) throws Exception {
		HttpsURLConnection con=null;    	

		try {
			GoogleRequestParameters requestParameters;
				
			// Get the binary version of the file
			Path localFile=Paths.get(sourcePath, fileName);
			byte[] btDataFile = Files.readAllBytes(localFile);
			
			// take the bucket name from the base of the destination path
			String columns[] = Util.getColumns(destinationPath, '/');
			String bucketName = columns[0];
			

			requestParameters = new GoogleRequestParameters();
			requestParameters.method="POST";
			requestParameters.content_length=Integer.toString(btDataFile.length);
			requestParameters.parameters.put("name", getObjectName(destinationPath, fileName));
			requestParameters.parameters.put("uploadType", "media");

			String urlString = getURL(bucketName, null, requestParameters);
			Util_Logger.debug(logger, "Putting blob: " + urlString);
			con = getHttpURLConnection(urlString, requestParameters);
			OutputStream os = con.getOutputStream();
			os.write(btDataFile);
			con.connect();
			
			// Successfully uploaded
			if (con.getResponseCode()==HttpURLConnection.HTTP_OK) {    				
				// Delete local file, if requested
				if (deleteAfterUpload) {
					itsLocal.deleteFile(sourcePath, fileName);
				}
			}
			else {
				BufferedReader br = new BufferedReader(new InputStreamReader((con.getErrorStream())));
				String errorOutput = br.lines().collect(Collectors.joining("\n"));
				throw new Exception ("Detected error in Google Put Blob operation, return code = " + con.getResponseCode() + ", Message=" + errorOutput);
			}
			
		}

		catch (Exception e) {    			
			try {				
				con.disconnect();
				this.itsOAuthToken=null;
			}
			catch (Exception ex) {}
			
			// Increment the oauth token error count, if it hasn't already been voided
			if (itsOAuthToken!=null) {
				itsOAuthToken.error_count++;
			}
			
			Util_Logger.error(logger, "Error putting file " + fileName + " to Google blob: " + e.getMessage(),e);    			
		}

		
	}

	@Override
	public void deleteFile(String path, String fileName) throws Exception {
		HttpsURLConnection con=null;
		try {
			GoogleRequestParameters requestParameters;
			
			requestParameters = new GoogleRequestParameters();
			requestParameters.method="DELETE";

			String urlString = getURL(path, fileName, requestParameters);
			Util_Logger.debug(logger, "Deleting blob: " + urlString);
			con = getHttpURLConnection(urlString, requestParameters);
			con.connect();

			if (con.getResponseCode()==HttpURLConnection.HTTP_NO_CONTENT) {    				
				// Successfully deleted
			}
			else {
				BufferedReader br = new BufferedReader(new InputStreamReader((con.getErrorStream())));
				String errorOutput = br.lines().collect(Collectors.joining("\n"));
				throw new Exception ("Detected error in Google Delete Blob operation, return code = " + con.getResponseCode() + ", Message=" + errorOutput);
			}
			
		}
		catch (Exception e) {    			
			try {				
				con.disconnect();
			}
			catch (Exception ex) {}
			
			// Increment the oauth token error count, if it hasn't already been voided
			if (itsOAuthToken!=null) {
				itsOAuthToken.error_count++;
			}
			
			Util_Logger.error(logger, "Error deleting file " + fileName + " from Google blob: " + e.getMessage(),e);    			
		}
		
	}

	@Override
	/**
	 * This Google transport does not implement bandwidth throttling
	 */
	public void setBandwidthThrottle(int bandwidth) {}

	@Override
	/**
	 * This Google transport does not support setting a transfer buffer size
	 */
	public void setTransferBufferSize(int bufferSize) {}

	
	@Override
	/**
	 * This Google transport holds no open connection, so there is nothing to disconnect
	 */
	public void disconnect() {}


	@Override
	/**
	 * Checks whether a file or directory exists on the GCP blob
	 * @return true, as the GCP connection does not support a blob existence test
	 */
	public boolean exists(String path, String fileName) {
		return true;
	}


	@Override
	public boolean exists(FtpFileInfo fileInfo) throws Exception {
		return exists(fileInfo.getDirectory(), fileInfo.getFilename());
	}


	@Override
	public void renameFile(String oldPath, String oldFileName, String newPath, String newFileName) throws Exception {
		throw new Exception("Google connection does not support a file rename operation");		
	}

	@Override
	public boolean logOperations() {
		return true;
	}


	@Override
	/**
	 * This Google transport does not support file locking
	 */
	public pdrFileLockInt lockFile(FtpFileInfo ffi) {
		return new pdrFileLockNone();
	}

	@Override
	/**
	 * This Google transport does not support file locking
	 */
	public void releaseFileLock(pdrFileLockInt lock) {	}

}
