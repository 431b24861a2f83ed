/*
 * Sends HTTP GET and POST requests over HttpURLConnection, optionally through an HTTP proxy and
 * with optional connect and read timeouts in seconds. doGet and doPost open a configured
 * connection through getHttpURLConnection and add HMAC signing headers through signRequest when an
 * API key is given. They then send the request and turn the status, content type and body into a
 * WebHttpResponse through readResponse. Failures are logged, not rethrown, and the caller receives
 * whatever response object exists at that point, possibly an empty one.
 */
package au.com.dranedex.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Date;
import java.util.UUID;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebClient {

	private static Logger logger = LoggerFactory.getLogger(WebClient.class);

	/**
	 * Null timeouts leave the connection's own default in place.
	 */
	private Integer itsTimeoutConnectionSecs;
	private Integer itsTimeoutTransferSecs;
	private Proxy itsProxy;
	private boolean itsUseHTTPS;
	/**
	 * Sent as X-UUID, but only on requests that are signed.
	 */
	private UUID itsUUID;

	public WebClient(Integer iTimeoutConnectionSecs, Integer iTimeoutTransferSecs) {

		itsTimeoutConnectionSecs = iTimeoutConnectionSecs;
		itsTimeoutTransferSecs = iTimeoutTransferSecs;
		itsUseHTTPS = false;

	}

	public WebClient(Proxy iProxy,
			Integer iTimeoutConnectionSecs, Integer iTimeoutTransferSecs) {
		this(iTimeoutConnectionSecs, iTimeoutTransferSecs);
		itsProxy = iProxy;
	}

	/**
	 * A proxy is created only for a non-blank host; a blank host leaves itsProxy null, so
	 * connections go direct.
	 */
	public WebClient(String iProxyHost, Integer iProxyPort,
			Integer iTimeoutConnectionSecs, Integer iTimeoutTransferSecs) {
		this(iTimeoutConnectionSecs, iTimeoutTransferSecs);

		if (Util.isBlank(iProxyHost) == false) {

			InetSocketAddress aProxyAddress = new InetSocketAddress(iProxyHost,
					iProxyPort);
			itsProxy = new Proxy(Proxy.Type.HTTP, aProxyAddress);

		}

	}

	public UUID getUUID() {
		return itsUUID;
	}

	public void setUUID(UUID iUUID) {
		itsUUID = iUUID;
	}

	/**
	 * Returns null instead of throwing when opening or configuring the connection fails; the error
	 * is logged first.
	 */
	public HttpURLConnection getHttpURLConnection(String iMethod, URL iURL)
			throws ApplicationException {

		HttpURLConnection aConnection = null;

		try {

			// With no proxy set, Proxy.NO_PROXY is used, so system proxy settings are bypassed.
			if (itsProxy == null)
				aConnection = (HttpURLConnection) iURL.openConnection(Proxy.NO_PROXY);
			else {
				aConnection = (HttpURLConnection) iURL.openConnection(itsProxy);
			}

			aConnection.setRequestMethod(iMethod);
			aConnection.setAllowUserInteraction(false);
			aConnection.setDoInput(true);

			// Output is enabled only for POST and PUT, the verbs that write a body.
			aConnection.setDoOutput(iMethod.equalsIgnoreCase("POST") ||
				iMethod.equalsIgnoreCase("PUT"));
			
			// Seconds are converted to milliseconds, e.g. 30 becomes 30000.
			if (itsTimeoutConnectionSecs != null)
				aConnection.setConnectTimeout(itsTimeoutConnectionSecs * 1000);

			if (itsTimeoutTransferSecs != null)
				aConnection.setReadTimeout(itsTimeoutTransferSecs * 1000);
			
			aConnection.setUseCaches(false);

		} catch (Exception e) {

			if (aConnection != null) aConnection.disconnect();
			aConnection = null;
			
			Util_Logger.error(logger, "Error connecting to HTTP URL " + iURL.toString() + ": " + e.getMessage(), e);
			
		}
		
		return aConnection;

	}

	public WebHttpResponse readResponse(HttpURLConnection iConnection)
			throws IOException {

		WebHttpResponse aResponse = new WebHttpResponse();
		
		aResponse.ReturnCode = iConnection.getResponseCode();
		
		if (Util.isBlank(iConnection.getContentType()) == false)
			aResponse.ContentType = new String(iConnection.getContentType());

		// Only 200 counts as success. For any other code the body is read from the error stream,
		// e.g. a 201 with no error stream yields an empty body and then the response message.
		if (iConnection.getResponseCode() == 200) {
			
			try (BufferedReader aReader = new BufferedReader(new InputStreamReader(
					iConnection.getInputStream()))) {

				// Lines are decoded with the platform default charset and joined with \n, so the
				// original line endings become \n and a trailing newline is dropped.
				aResponse.Body = aReader.lines().collect(Collectors.joining("\n"));
				
			}
			
		} else {
			
			// An error reply with no body has no error stream
			try (BufferedReader aReader = new BufferedReader(new InputStreamReader(
					iConnection.getErrorStream() == null ? InputStream.nullInputStream() : iConnection.getErrorStream()))) {

				aResponse.Body = aReader.lines().collect(Collectors.joining("\n"));
				
			}
			
			// A blank error body falls back to the status text, e.g. "Not Found" for a 404.
			if (Util.isBlank(aResponse.Body))
				aResponse.Body = iConnection.getResponseMessage();
			
		}

		return aResponse;

	}

	private void signRequest(HttpURLConnection iConnection, String iAPIKey, URL iURL, String iBody) throws Exception {
		
		// With a blank key the request is sent unsigned and no headers are added.
		if (Util.isBlank(iAPIKey) == false) {
			
			// The same millisecond timestamp is signed and sent in X-TIMESTAMP, so the receiver
			// can recompute the signature.
			long aTimestamp = new Date().getTime();
			
			iConnection.setRequestProperty("AUTHORIZATION", "HMAC " + WebHelper.signRequest(iAPIKey, iURL, iBody, aTimestamp));
			iConnection.setRequestProperty("X-TIMESTAMP", Long.toString(aTimestamp));
						
			if (itsUUID != null)
				iConnection.setRequestProperty("X-UUID", itsUUID.toString());
			
		} 
		
	}
	
	public WebHttpResponse doGet(URL iURL, String iAPIKey) throws ApplicationException {

		WebHttpResponse aResponse = new WebHttpResponse();
		HttpURLConnection aConnection = null;
		
		try {
			
			aConnection = getHttpURLConnection("GET", iURL);
			// GET requests are signed with a null body.
			signRequest(aConnection, iAPIKey, iURL, null);
			aConnection.connect();

			aResponse = readResponse(aConnection);
			
			aConnection.disconnect();
			
		} catch (Exception e) {
			// The connection may be null here, so any failure while disconnecting is ignored.
			try {
				aConnection.disconnect();
			} catch (Exception e1) {}
			
			Util_Logger.error(logger, "Error transferring HTTP request from " + iURL + ": " + e.getMessage(), e);
			
		}
		
		return aResponse;
	
	}

	public WebHttpResponse doPost(URL iURL, String iAPIKey, WebContent.MediaType iContentType, String iBody) throws ApplicationException {
		
		WebHttpResponse aResponse = new WebHttpResponse();
		HttpURLConnection aConnection = null;
		
		try {
			
			aConnection = getHttpURLConnection("POST", iURL);
			signRequest(aConnection, iAPIKey, iURL, iBody);
			
			// The media type name becomes the header value by swapping the underscore for a slash,
			// e.g. APPLICATION_JSON becomes APPLICATION/JSON.
			aConnection.setRequestProperty("Content-Type", iContentType.toString().replace('_', '/'));
			aConnection.setRequestProperty("Content-Length", Integer.toString(iBody.length()));
			
			// Every header must be set before this line, because getOutputStream opens the
			// connection; the later connect() then has no further effect.
			aConnection.getOutputStream().write(iBody.getBytes());

			aConnection.connect();
			
			aResponse = readResponse(aConnection);
			

			aConnection.disconnect();
			
		} catch (Exception e) {
			
			try {
				aConnection.disconnect();
			} catch (Exception e1) {}
			
			Util_Logger.error(logger, "Error transferring HTTP request from " + iURL + ": " + e.getMessage(), e);
			
		}
		
		return aResponse;
			
	}
	
}
