package au.com.dranedex.Util;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Defines a method for configuring an HTTPURLConnection
 */
public class WebRequestConfig {
	/**
	 * This does nothing by default. Subclasses override it to adjust the connection before it
	 * connects.
	 */
	public void configure(HttpURLConnection con) throws IOException {
		
	}
}
