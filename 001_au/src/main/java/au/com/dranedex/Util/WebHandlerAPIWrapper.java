package au.com.dranedex.Util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A wrapper around a single web service handler class.<br>
 * This wrapper class is used to assist with the deployment of a web service endpoint from an internal Java class, performing the following detailed actions:
 * <ul>
 * <li>Reading the web service parent namespace from annotations on the web service handler class, this forms the base URI for all endpoints hosted by the web service
 * <li>Reading all GET and POST methods on the class, including passing on the any any security settings (authentication, authorisation, admin only end point)
 * <li>Detecting if the web service handler contains fields for parameter passing; Url, Params, UUID and SessionKey
 * </ul>
 */
public class WebHandlerAPIWrapper {
	private static Logger logger=LoggerFactory.getLogger(WebHandlerAPIWrapper.class);
	/** Web service handler class that this wrapper is for */
	protected Class Handler;
	/** Field within the web handler for passing the original URL request to the web handler - may be null if not used */
	public Field fieldURL;
	/** Field within the web handler for passing the request parameters to the web handler as a map - may be null if not used */
	public Field fieldParams;
	/** Field within the web handler, used for setting a UUID when a new instance of the web handler is created. Used for debugging purposes - may be null if not used */
	public Field fieldUUID;
	/** Field within the web handler for passing an authenticated session key to the web handler - may be null if not used */
	public Field fieldSessionKey;
	/** The collection of GET methods supported by the web service. Map index is the URI of the handler, value is a handler wrapper object containing the request execution details */
	private Map<String,WebHandlerAPIWrapperMethod> getMethods=new HashMap<String,WebHandlerAPIWrapperMethod>();
	/** The collection of POST methods supported by the web service. Map index is the URI of the handler, value is a handler wrapper object containing the request execution details */
	private Map<String,WebHandlerAPIWrapperMethod> postMethods=new HashMap<String,WebHandlerAPIWrapperMethod>();
	
	/**
	 * Only methods declared directly on the class are scanned, so annotated methods inherited from
	 * a superclass are not registered. Handler is left null when no GET or POST method is found.
	 */
	public WebHandlerAPIWrapper(Class handler) {
		String basePath="";
		List<Method> methods;
		WebHandlerAPIWrapperMethod method;
		
		// Without a WebPath annotation the base path stays empty, and each method path comes only
		// from its own Path value.
		if (handler.isAnnotationPresent(WebPath.class)) {
			basePath=((WebPath) handler.getAnnotation(WebPath.class)).value();
		}
		
		methods=Arrays.asList(handler.getDeclaredMethods());
		//process all web get methods
		for (Method m : methods) {
			if (m.isAnnotationPresent(WebGET.class)) {
				WebGET webget=m.getAnnotation(WebGET.class);
				method=new WebHandlerAPIWrapperMethod();
				method.setPath(concatPath(basePath,webget.Path()));
				// A GET method is registered only when its Java parameter count equals the number
				// of "${...}" names in its path. For example, "/api/cust/${id}" needs exactly one
				// parameter. POST methods get no such check.
				if (m.getParameterCount()==method.ParamNames.size()) {
					//get path contains the correct number of named parameters...
					method.auth=webget.Authentication();
					method.AuthContext=webget.AuthContext();
					method.AdminAccessOnly=webget.AdminAccessOnly();
					method.action=webget.Action();
					method.method=m;
					if (m.isAnnotationPresent(WebContent.class)) {
						method.contentType=m.getAnnotation(WebContent.class).value().toString();
					}
					// HashMap.put replaces an earlier entry with the same path, so the later
					// method wins and the clash is only logged.
					if (getMethods.put(method.path, method)!=null) {
						Util_Logger.errorNoRaise(logger, "Detected duplicate GET path "+method.path+" in web handler "+handler.getName());
					}
				} else {
					Util_Logger.warning(logger, "Detected mismatched parameter count for GET path "+method.path+" in web handler "+handler.getName());
				}
			}
			// This is a separate test rather than an else, so a method carrying both annotations
			// is registered for both GET and POST.
			if (m.isAnnotationPresent(WebPOST.class)) {
				WebPOST webpost=m.getAnnotation(WebPOST.class);
				method=new WebHandlerAPIWrapperMethod();
				method.setPath(concatPath(basePath,webpost.Path()));
				method.auth=webpost.Authentication();
				method.AuthContext=webpost.AuthContext();
				method.AdminAccessOnly=webpost.AdminAccessOnly();
				method.action=webpost.Action();
				method.method=m;
				if (m.isAnnotationPresent(WebContent.class)) {
					method.contentType=m.getAnnotation(WebContent.class).value().toString();
				}
				if (postMethods.put(method.path, method)!=null) {
					Util_Logger.errorNoRaise(logger, "Detected duplicate POST path "+method.path+" in web handler "+handler.getName());
				}
			}
		}
		// When nothing is registered the field scan is skipped, and Handler keeps its null value.
		if ((getMethods.size()<=0) && (postMethods.size()<=0)) {
			Util_Logger.errorNoRaise(logger, "Error registering handler "+handler.getName()+", no GET or POST methods detected");
		} else {
			//scan fields, check for "Url", "Params", "UUID" and "SessionKey" fields
			List<Field> fields = Arrays.asList(handler.getDeclaredFields());
			for (Field f : fields) {
				// Field names match case-insensitively, but the type must equal String or Map
				// exactly. A field declared as HashMap, for instance, is skipped with a warning.
				if (f.getName().equalsIgnoreCase("URL")) {
					if (f.getType().equals(String.class)) fieldURL=f;
					else {
						Util_Logger.warning(logger, "Detected field URL is class "+f.getType().getName()+" is not assignable from String, skipping URL variable injection");
					}
				} else if (f.getName().equalsIgnoreCase("Params")) {
					if (f.getType().equals(Map.class)) fieldParams=f;
					else {
						Util_Logger.warning(logger, "Detected field Params in class "+f.getType().getName()+" is not assignable from Map, skipping Params variable injection");
					}
				} else if (f.getName().equalsIgnoreCase("UUID")) {
					if (f.getType().equals(String.class)) fieldUUID=f;
					else {
						Util_Logger.warning(logger, "Detected field UUID in class "+f.getType().getName()+" is not assignable from String, skipping UUID variable injection");
					}
				} else if (f.getName().equalsIgnoreCase("SessionKey")) {
					if (f.getType().equals(String.class)) fieldSessionKey=f;
					else {
						Util_Logger.warning(logger, "Detected field SessionKey in class "+f.getType().getName()+" is not assignable from String, skipping SessionKey variable injection");
					}
				}
			}
			// Handler is set only here, after at least one method has been registered.
			Handler=handler;
		}
	}
	
	/**
	 * Merges two paths together. A "/" separator is added between them only when neither part already supplies one
	 * @param basePath the first part of the path
	 * @param subPath a sub-path to attach to the base path
	 * @return the merged path
	 */
	private String concatPath(String basePath,String subPath) {
		// For example, ("/api","cust") gives "/api/cust", ("","cust") gives "cust" and ("/api","")
		// gives "/api".
		StringBuilder result=new StringBuilder();
		if (!Util.isBlank(basePath)) result.append(basePath);
		if (!Util.isBlank(subPath)) {
			if (!result.isEmpty()) {
				if (!(basePath.endsWith("/") || subPath.startsWith("/"))) result.append("/");
			}
			result.append(subPath);
		}
		return result.toString();
	}
	
	/**
	 * Returns the collection of HTTP methods mapped to a web handler
	 * @param HTTPMethod the HTTP method to return, either "GET" or "POST"
	 * @return an array of web handler method information from the mapping for the given HTTP method. Returns null if specified HTTP method not supported
	 */
	public List<WebHandlerAPIWrapperMethod> getMethods(String HTTPMethod) {
		// The results are new lists, so changing them does not alter the registration. Order
		// follows the HashMap and is unspecified. Any value other than GET or POST, in any case,
		// gives null.
		if (HTTPMethod.equalsIgnoreCase("GET")) return new ArrayList<WebHandlerAPIWrapperMethod>(getMethods.values());
		else if (HTTPMethod.equalsIgnoreCase("POST")) return new ArrayList<WebHandlerAPIWrapperMethod>(postMethods.values());
		else return null;
	}
}
