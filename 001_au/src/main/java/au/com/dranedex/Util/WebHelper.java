package au.com.dranedex.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helpful object for HTTP requests, APIs, etc
 * <p>
 * Utility singleton class for performing common operations relating to:
 * <ul>
 * <li>Translation of HTTP requests into raw data (such as query string)
 * <li>Standards implementations for security-related HTTP operations (such as request signing)
 * <li>Streamlined interface for making web requests and reading the results of those requests
 * </ul>
 */
public class WebHelper {
	private static Logger logger=LoggerFactory.getLogger(WebHelper.class);
	/** Default Timeout for connections to be established to a GET/POST service, before raising a Timeout exception */
	private static final int TIMEOUT_CONNECTION_SECONDS=10;
	/** Default Timeout for reading data from when connected to a GET/POST service, otherwise raises a Timeout exception */
	private static final int TIMEOUT_READ_SECONDS=10;

	/**
	 * Method to parse a query string as used on an HTTP GET request as a key/value Map
	 * @param query the query string to parse
	 * @return always returns a map, empty when the query string is blank
	 * @throws UnsupportedEncodingException if encoding missed from query string
	 */
    public static Map<String, String> queryStringToMap(String query) throws UnsupportedEncodingException {
        // For example, "a=1&b&c=x%20y" gives {a=1, b="", c="x y"}. When a key repeats, the last
        // value wins. URLDecoder also turns '+' into a space.
        Map<String, String> result = new HashMap<String, String>();
        if (!Util.isBlank(query)) {
	        for (String param : query.split("&")) {
	            String pair[] = param.split("=");
	            if (pair.length>1) {
	                result.put(URLDecoder.decode(pair[0], "UTF-8"), URLDecoder.decode(pair[1], "UTF-8"));
	            } else {
	                result.put(URLDecoder.decode(pair[0], "UTF-8"), "");
	            }
	        }
        }
        return result;
    }
    
    /**
     * Signs the payload of an request using the specified secret, used for communications with 3rd party systems.
     * @param secret The supplied secret used to sign the payload of the response. If no secret supplied then null returned
     * @param requestURL the URL to sign the request under
     * @param body the HTTP body to include in the signature
     * @param timestamp the timestamp to include
     * @return hash for signing the request
     * @throws Exception if error creating the HMAC using the specified secret
     */
    public static String signRequest(String secret, URL requestURL, String body, long timestamp) throws Exception {
    	String result=null;
    	Mac mac=null;
		SecretKeySpec secret_specs;
		byte[] hash;
		StringBuilder s=new StringBuilder();
    	
		if (!Util.isBlank(secret)) {
			mac=Mac.getInstance("HmacSHA256");
			secret_specs=new SecretKeySpec(secret.getBytes(), "HmacSHA256");
			mac.init(secret_specs);
			//string to sign is: URL + '~' + Time-Stamp + '~' + Body
			s.append(requestURL.toString());
			s.append("~").append(timestamp);
			if (!Util.isBlank(body)) s.append("~").append(body);
			hash=mac.doFinal(s.toString().getBytes(StandardCharsets.UTF_8));
			result=Base64.getEncoder().encodeToString(hash);
		}
		return result;
    }
	
	/**
	 * Creates a fully configured HttpURLConnection to a specific URL
	 * @param endpoint URL of the service to call
	 * @param method the HTTP method to execute on a request (GET/POST) 
	 * @return the configured web connection for the service, ready to be invoked
	 * @throws ApplicationException when error creating connection to URL
	 */
	public static HttpURLConnection getHttpURLConnection(URL endpoint,String method) throws ApplicationException {
		return WebHelper.getHttpURLConnection(endpoint,method,TIMEOUT_CONNECTION_SECONDS,TIMEOUT_READ_SECONDS,null);
	}
	
	/**
	 * Creates a fully configured HttpURLConnection to a specific URL
	 * @param endpoint URL of the service to call
	 * @param method the HTTP method to execute on a request (GET/POST)
	 * @param customConfig any custom configuration to apply to the HttpURLConnection, may be null if not requiring any custom configuration
	 * @return the configured web connection for the service, ready to be invoked
	 * @throws ApplicationException when error creating connection to URL
	 */
	public static HttpURLConnection getHttpURLConnection(URL endpoint,String method,WebRequestConfig customConfig) throws ApplicationException {
		return WebHelper.getHttpURLConnection(endpoint,method,TIMEOUT_CONNECTION_SECONDS,TIMEOUT_READ_SECONDS,customConfig);
	}
	
	/**
	 * Creates a fully configured HttpURLConnection to a specific URL
	 * @param endpoint URL of the service to call
	 * @param method the HTTP method to execute on a request (GET/POST)
	 * @param connectTimeout number of seconds to wait for connecting to the endpoint, before raising a Timeout Exception
	 * @param readTimeout number of seconds to wait for reading response, before raising a Timeout exception
	 * @param customConfig any custom configuration to apply to the HttpURLConnection, may be null if not requiring any custom configuration
	 * @return the configured web connection for the service, ready to be invoked
	 * @throws ApplicationException when error creating connection to URL
	 */
	public static HttpURLConnection getHttpURLConnection(URL endpoint,String method,int connectTimeout,int readTimeout,WebRequestConfig customConfig) throws ApplicationException {
		HttpURLConnection result=null;
		try {
			// Proxy.NO_PROXY makes the connection ignore any system proxy settings.
			result=(HttpURLConnection)endpoint.openConnection(Proxy.NO_PROXY);
			result.setRequestMethod(method);
			result.setAllowUserInteraction(false);
			result.setDoInput(true);
			// Output is enabled only for POST so that callers can write a request body.
			result.setDoOutput(method.equalsIgnoreCase("POST"));
			// Seconds are converted to milliseconds; the default of 10 becomes 10000.
			// HttpURLConnection treats 0 as no timeout.
			result.setConnectTimeout(connectTimeout*1000);
			result.setReadTimeout(readTimeout*1000);
			result.setUseCaches(false);
			// The custom configuration runs after the defaults and before connect, so it can
			// override any of them.
			if (customConfig!=null) customConfig.configure(result);
			
			Util_Logger.debug(logger, "HTTP request to: "+endpoint.toString());
			result.connect();
		} catch (Exception ex) {
			// A partly opened connection is released before the failure is logged.
			if (result!=null) result.disconnect();
			result=null;
			Util_Logger.error(logger, "Error connecting to HTTP URL "+endpoint.toString()+": "+ex.getMessage(),ex);
		}
		return result;
	}
	
	/**
	 * Reads the response of a web request in text format
	 * @param h the web connection, should already have been used to make the request to the host 
	 * @return full response from the HTTP connection
	 * @throws IOException when error reading from input/response streams from the HTTP connection
	 */
	public static WebHttpResponse readResponse(HttpURLConnection h) throws IOException {
		// The status code is read first, which sends the request if that has not happened yet.
		WebHttpResponse result=new WebHttpResponse();
		
		result.ReturnCode=h.getResponseCode();
		if (!Util.isBlank(h.getContentType())) result.ContentType=new String(h.getContentType());
		BufferedReader br=null;
		// Only code 200 reads the input stream. Any other code, including other 2xx codes, reads
		// the error stream and falls back to the status message.
		if (h.getResponseCode()==HttpURLConnection.HTTP_OK) {
			try {
				br=new BufferedReader(new InputStreamReader(h.getInputStream()));
				// Lines are joined with "\n", so line endings are normalised and a trailing
				// newline is dropped. The default charset is used.
				result.Body=br.lines().collect(Collectors.joining("\n"));
			} finally {
				if (br!=null) br.close();
			}
		} else {
			//for other response codes, read any body from the error stream
			if (h.getErrorStream()!=null) {
				try {
					br=new BufferedReader(new InputStreamReader(h.getErrorStream()));
					result.Body=br.lines().collect(Collectors.joining("\n"));
				} finally {
					if (br!=null) br.close();
				}
			}
			if (Util.isBlank(result.Body)) {
				result.Body=h.getResponseMessage();
			}
		}
		Util_Logger.debug(logger, "HTTP response body: "+result.Body);
		return result;
	}	
}
