package au.com.dranedex.Util;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper class for a single web handler method to store information regarding security and raw matching of URI strings
 * <p>
 * Once the application is in operation, for a given HTTP method GET/POST stores information relating to a single method within the a class that implements {@link WebHandlerAPI} and that
 * has already been registered to the server. Holds the following information on a web handler method:
 * <ul>
 * <li>The raw URI path used to reach this end point, also includes any wildcard URI (ie: portions of the URI swapped for variable parts such as "/api/sample/name/${custName}")
 * <li>The java method that serves requests to the URI
 * <li>Any authentication, authorisation and administrative access rights for using this end point
 * <li>A list of any wildcard names for URI variables, and methods for parsing a new URI request and establishing how the requested URI maps to the stored URI with wildcards
 * </ul>
 */
public class WebHandlerAPIWrapperMethod {
	/** The URI path defined for this web service method. When {@link #setPath(String)} called, all "${...}" elements of the path, are interpreted and later file in the {@link WebExecutionParams#Params} map */
	public String path;
	/** Information relating to the web service method URI parameters. Automatically set when in {@link #setPath(String)} is called, this on the web handler URI maps any "${...}" elements in the path to the elements in when the web handler is created */
	public String[] URIParts;
	/** The java method serviced by the web handler, to use when a web service request is serviced */
	public Method method;
	/** Any authentication required to access this web service method */
	public WebSecurityAuthenticationEnum auth;
	/** Any authorisation required when accessing this web service method */
	public AuthorisationActionEnum action;
	/**
	 * Any authorisation context for secure tokens, when web service method needs to be supplied a token that is authorised for only this API call.<br>
	 * Also used for the context when {@link #action} needs to be verified.
	 */
	public String AuthContext;
	/** Mime-type of the data returned by this web service */
	public String contentType;
	/** Whether this web service request needs to be restricted to the deployment machine */
	public boolean AdminAccessOnly;
	/** Detected list of URI parameter names (that were in the "${...}' elements of the webservice path) */
	public List<String> ParamNames=new ArrayList<>();
	
	public WebHandlerAPIWrapperMethod() {	}
	
	/**
	 * Sets the URI path matched by this web service method, automatically identifies any "${...}" elements, and adds the named parameter to the {@link #ParamNames} list.<br>
	 * Updates the {@link #URIParts} field.
	 * @param path the web service method path, may contain "${...}" (for URI parameters), else does not contain parameter names.
	 */
	public void setPath(String path) {
		// ParamNames is cleared first so repeated calls do not accumulate names. For example,
		// "/api/cust/${id}" splits into ["", "api", "cust", "${id}"], giving ParamNames ["id"].
		// Index 0 is the empty part before the leading "/".
		this.path=path;
		URIParts=this.path.split("/");
		ParamNames.clear();
		for (String s : URIParts) {
			if (isParameter(s)) ParamNames.add(getParameterName(s));
		}
	}
	
	/**
	 * Determines if a URI part string on the web service path contains a parameter name
	 * @param URIPart the part of the web service path as split by "/"
	 * @return true when the specified part is a parameter, and thus starts with "${" and ends with "}"
	 */
	private boolean isParameter(String URIPart) {
		// The whole segment must be the placeholder; a segment such as "x${id}" is treated as a
		// literal.
		return (URIPart.startsWith("${")) && (URIPart.endsWith("}"));
	}
	
	/**
	 * Reads just the parameter name between the "${" and "}".
	 * @param URIPart the part of the web service path that has been detected as a parameter and needs resolving to a parameter name.
	 * @return the parameter name
	 */
	private String getParameterName(String URIPart) {
		// For example, "${id}" has length 5, so substring(2,4) gives "id".
		return URIPart.substring(2, URIPart.length()-1);
	}
	
	/**
	 * Determines whether the given path of a client web service request matches what has been configured for this web service method, detecting all parameters in the path (such as "${customerId}") and storing them in the returned {@link WebExecutionParams#Params} map. 
	 * @param requestedUriParts a web service client requested URI path, split into multiple strings, split using "/"
	 * @return a map indicating if the path and the parameters contained within it, match what this web service method can process
	 */
	public WebExecutionParams matches(String[] requestedUriParts) {
		// The request must be split the same way as the path so that index 0 lines up. Extra
		// trailing request parts are ignored, so "/api/cust/5/more" still matches
		// "/api/cust/${id}". Literal segments compare case-insensitively. The loop never stops
		// early, so Params may be filled even when Matches ends false.
		WebExecutionParams result=new WebExecutionParams();
		result.Matches=false;
		//if there are less requested uri parts than expected then no match
		if (requestedUriParts.length>=URIParts.length) {
			result.Matches=true;
			for (int i=0;i<URIParts.length;i++) {
				if (isParameter(URIParts[i])) {
					result.Params.put(getParameterName(URIParts[i]), requestedUriParts[i]);
				} else {
					if (!URIParts[i].equalsIgnoreCase(requestedUriParts[i])) result.Matches=false;
				}
			}
		}
		return result;
	}
}
