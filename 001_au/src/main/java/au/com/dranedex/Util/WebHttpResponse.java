package au.com.dranedex.Util;

/**
 * Structure for holding the details sent as a response from a HTTP request.
 * <p>
 * Includes the elements of a HTTP response, the return code, the content-type and the body. 
 */
public class WebHttpResponse {
	/** The HTTP response code from the web service request */
	public int ReturnCode;
	/** The HTTP content-type from the response (header "Content-Type") */
	public String ContentType;
	/** The body text of the HTTP response. May be blank when response does not include any text or there was a failure detected */
	public String Body;
	
	/**
	 * ReturnCode starts at 0 and the strings start as null. ContentType stays null when the
	 * response header is blank.
	 */
	public WebHttpResponse() {	}
}
