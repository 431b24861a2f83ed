/*
 * Dispatches HTTP requests to handler methods registered with the WebServer singleton.
 * processRequest finds the target method through resolveRequest, checks access through
 * validateRequest, then creates a new handler instance for each request. It injects the path, the
 * query map, X-UUID and the session key into the wrapper's named fields, then calls the method
 * reflectively with path parameters as strings. The result is 404 when nothing matches, 403 when
 * validation fails and 200 on success. When the handler or its invocation fails, the status stays
 * at 503 and the body carries an error message.
 */
package au.com.dranedex.Util;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsExchange;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebHandlerAPI extends WebHandlerBase {


	private static Logger logger = LoggerFactory.getLogger(WebHandlerAPI.class);
	
	
	/**
	 * Holds the resolved wrapper, method and matched parameters. getParam turns a position into a
	 * name through exec.ParamNames, then reads that name's value from execParams.
	 */
	class WebRequest {
		
		public WebHandlerAPIWrapper wrapper = null;		
		public WebExecutionParams execParams = null;
		public WebHandlerAPIWrapperMethod exec = null;
		
		public String getParam(int iIndex) {
			return execParams.Params.get(exec.ParamNames.get(iIndex));
		}
		
		public int getNoParams() {
			return exec.ParamNames.size();
		}
		
	}

	/**
	 * Both fields stay null when the AUTHORIZATION header is absent or malformed.
	 */
	class WebAuth {

		public String AuthMethod;
		public String AuthDetail;
		
	}
	
	private WebAuth getWebAuth(HttpExchange iExchange) {
		
		WebAuth aWebAuth = new WebAuth();
		
		String aAuth = iExchange.getRequestHeaders().getFirst("AUTHORIZATION");
		if (Util.isBlank(aAuth) == false) {
			
			// Exactly two space-separated parts are accepted, e.g. "Bearer abc" gives method
			// "Bearer" and detail "abc"; "Bearer a b" leaves both fields null.
			String[] aParts = aAuth.split(" ");
			if ((aParts != null) && (aParts.length == 2)) {
			
				aWebAuth.AuthMethod = aParts[0];
				aWebAuth.AuthDetail = aParts[1];
				
			}
			
		}
		
		return aWebAuth;
		
	}
	
	/**
	 * Returns null when no registered method of any wrapper matches the verb and path.
	 */
	private WebRequest resolveRequest(HttpExchange iExchange) {

		WebRequest aRequest = null;
		
		String aMethod = iExchange.getRequestMethod();
		String aPath = iExchange.getRequestURI().getPath();		
		
		// A leading slash yields an empty first element, e.g. "/items/7" splits into "", "items",
		// "7"; the matchers receive the array in that form.
		String[] aURIParts = aPath.toString().split("/");
		
		Util_Logger.info(logger, "Received " + aMethod + " request at " + aPath + 
				" from " + iExchange.getRemoteAddress().getHostString());
		
		for (WebHandlerAPIWrapper aWrapper: WebServer.getInstance().itsHandlers.values()) {

			WebHandlerAPIWrapper aMatchedWrapper = null;
			WebHandlerAPIWrapperMethod aMatchedWrapperMethod= null;
			WebExecutionParams aMatchedParams = null;
			
			List<WebHandlerAPIWrapperMethod> aWrapperMethods = aWrapper.getMethods(aMethod);
			if (aWrapperMethods != null) {
				
				for (WebHandlerAPIWrapperMethod aWrapperMethod: aWrapperMethods) {

					WebExecutionParams aParams = aWrapperMethod.matches(aURIParts);
					if (aParams.Matches == true) {
						
						aMatchedWrapper = aWrapper;
						aMatchedWrapperMethod = aWrapperMethod;
						aMatchedParams = aParams;
						
					}
						
					// Among matches, a longer URI pattern wins. At equal length, fewer parameters
					// wins, meaning more literal segments, e.g. "/items/all" beats "/items/{id}"
					// for that path. When both ties, the first match found is kept.
					if (aMatchedWrapper != null) {
						
						// Need to find best match ...
						
						if (aRequest == null) {							

							aRequest = new WebRequest();
							aRequest.exec = aWrapperMethod;
							aRequest.wrapper = aMatchedWrapper;
							aRequest.execParams = aMatchedParams;
													
						} else {
							
							// Longer URL takes priority
							if (aMatchedWrapperMethod.URIParts.length > aRequest.exec.URIParts.length) {
								
								aRequest.exec = aWrapperMethod;
								aRequest.wrapper = aMatchedWrapper;
								aRequest.execParams = aMatchedParams;
								
							} else if (aMatchedWrapperMethod.URIParts.length == aRequest.exec.URIParts.length) {

								// Same length, more fixed strings takes priority
								if (aMatchedWrapperMethod.ParamNames.size() < aRequest.exec.ParamNames.size()) {

									aRequest.exec = aWrapperMethod;
									aRequest.wrapper = aMatchedWrapper;
									aRequest.execParams = aMatchedParams;
									
								}
								
							}
							
						}
					
					}
					
				}
				
			}
			
		}
		
		return aRequest;
		
	}

	private boolean validateRequest(HttpExchange iExchange, String iBody, WebRequest iRequest) {

		boolean aResult = false;
		
		try {
			
			// Public methods skip every header and key check.
			if (iRequest.exec.auth == WebSecurityAuthenticationEnum.PUBLIC)
				aResult = true;
			else {
	
				WebAuth aWebAuth = getWebAuth(iExchange);
				
				String aAPIKey = WebServer.getInstance().getConfig().API_KEY;								
				AuthenticationManager authenticationManager = AuthenticationManager.getInstance();
				// When authentication is disabled and no API key is configured, every non-public
				// request is allowed.
				if ((authenticationManager.isEnabled() == false)
						&& (Util.isBlank(aAPIKey) == true)) {

					// Simple web server
					aResult = true;
					
				} else {
					
					// Both parts of the AUTHORIZATION header are required before the scheme is
					// examined.
					if (Util.isBlank(aWebAuth.AuthDetail))
						throw new Exception("Missing authentication detail in request header");
					
					if (Util.isBlank(aWebAuth.AuthMethod))
						throw new Exception("Missing authentication type in request header");
									
					if (aWebAuth.AuthMethod.equalsIgnoreCase("BEARER") == true) {
		
						aResult = false;
						
						// Validate session key
						if (authenticationManager.validateToken(aWebAuth.AuthDetail) == true) {
							
							// A valid token alone is enough when the method names no context and
							// is not admin-only.
							if (Util.isBlank(iRequest.exec.AuthContext) && (iRequest.exec.AdminAccessOnly == false)) {
								// Valid session, no context specified
								aResult = true;
								
							} else {
								
								// Valid session, contextual access. Identify 
								// the parameter (as specified by the auth context) 
								// associated with the requested resource
								String aContext = null;
								// For admin-only methods aContext stays null, and
								// checkAuthorisation decides using the admin flag.
								if (iRequest.exec.AdminAccessOnly == false) {

									if ((iRequest.execParams != null) && 
										(iRequest.execParams.Params != null)) {
										
										// Parameter names are matched to AuthContext ignoring
										// case, e.g. context "customerId" with path parameter
										// "customerid" = 42 gives context "42".
										for (String aKey: iRequest.execParams.Params.keySet()) {
											
											if (aKey.equalsIgnoreCase(iRequest.exec.AuthContext)) {
												aContext = iRequest.execParams.Params.get(aKey);												
											}
											
										}
	
									}
									
									// A missing context value is treated as a handler setup error:
									// it is logged in detail, and the client is refused through a
									// generic exception.
									if (Util.isBlank(aContext)) {

										Util_Logger.errorNoRaise(logger, "Unable to identify secuity context parameter [" + iRequest.exec.AuthContext + 
												"] from web handler " + iRequest.wrapper.Handler.toString());
										throw new Exception("Internal system error");
										
									}
										
								}
									
									// Validate permission to access
								aResult = authenticationManager.checkAuthorisation(aWebAuth.AuthDetail, iExchange.getRequestURI().toString(),
										iRequest.exec.AdminAccessOnly, aContext, iRequest.exec.action);

							}
								
						}
										
					} else if (aWebAuth.AuthMethod.equalsIgnoreCase("HMAC") == true) {
						
						Mac sha256Hmac = Mac.getInstance("HmacSHA256");
						sha256Hmac.init(new SecretKeySpec(aAPIKey.getBytes(), "HmacSHA256"));
			
						// Get URL with signature
						long aTimestamp = -1;
						
						// The timestamp header is required and must pass Util.isInteger before it
						// is parsed as milliseconds.
						String aTST = iExchange.getRequestHeaders().getFirst("X-TIMESTAMP");
						if (Util.isBlank(aTST))
							throw new Exception("Missing request header X-TIMESTAMP");
											
						if (Util.isInteger(aTST) == false) 
							throw new Exception("Invalid request header value for X-TIMESTAMP");
						
						aTimestamp = Long.parseLong(aTST);
						
						String aSignature = aWebAuth.AuthDetail;							
						if (Util.isBlank(aTST))
							throw new Exception("Missing request header X-TIMESTAMP");
						
						// The server rebuilds the URL from the scheme (https for an
						// HttpsExchange), the Host header and the request URI. A client must
						// therefore sign exactly the URL it addresses, together with the same body
						// and timestamp.
						String aServerSig = WebHelper.signRequest(aAPIKey, new URL((iExchange instanceof HttpsExchange ? "https://" : "http://") + iExchange.getRequestHeaders().getFirst("Host") + 
								iExchange.getRequestURI()), iBody, aTimestamp);
						
						if (aSignature.equals(aServerSig) == false)
							throw new Exception("Invalid request signature");
												
						// The drift check runs only when a tolerance is configured, and only after
						// the signature has matched.
						Integer aTolerance = WebServer.getInstance().getConfig().TimeDriftToleranceSeconds;
						if (aTolerance != null) {
							
							// Integer division by 1000 truncates, e.g. a timestamp 90500 ms ahead
							// gives 90; with a tolerance of 60 the request is rejected, and abs
							// applies the same limit to past timestamps.
							long aAge = (aTimestamp - new Date().getTime()) / 1000;
							if (Math.abs(aAge) > aTolerance)
								throw new Exception("Invalid timestamp exceeds drift threshold of " + 
										aTolerance.toString() + " seconds");
							
						}
						
						aResult = true;
						
					} else {
						
						// Any scheme other than BEARER or HMAC is rejected.
						throw new Exception("Unknown authentication type [" + aWebAuth.AuthMethod + "] in request header");
						
					}
					
				}
				
			}
			
		} catch (Exception e) {

			aResult = false;
			Util_Logger.warning(logger, "Error validating web request: " + e.getMessage(), e);
			
		}
		
		return aResult;
		
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public void processRequest(HttpExchange iExchange, String iBody) throws IOException {
				
		WebRequest aRequest = resolveRequest(iExchange);
		
		// These defaults remain only when invocation throws, since neither catch block changes the
		// status.
		int aStatus = 503;
		String aResult = "Internal server error";
		String aContentType = WebContent.MediaType.TEXT_PLAIN.toString();

		String aMethod = iExchange.getRequestMethod();
		String aPath = iExchange.getRequestURI().getPath();
		
		if (aRequest == null) {

			aStatus = 404;
			aContentType = WebContent.MediaType.TEXT_PLAIN.toString();
			aResult = "Invalid URL for " + aMethod + " at " + aPath;
				
			Util_Logger.errorNoRaise(logger, aResult + " requested by " + iExchange.getRemoteAddress().getHostString());
						
		} else if (validateRequest(iExchange, iBody, aRequest) == false) {
			
			aStatus = 403;
			aContentType = WebContent.MediaType.TEXT_PLAIN.toString();
			aResult = "403 (Forbidden)";
	
		} else {
		
			try {

				// A new instance is built for every request through the no-argument constructor; a
				// handler without one ends in the generic catch.
				Object aInstance = aRequest.wrapper.Handler.getDeclaredConstructor().newInstance();
	
				// Inject field values
				if (aRequest.wrapper.fieldURL != null) {
						
					// setAccessible lets the injection reach private fields.
					aRequest.wrapper.fieldURL.setAccessible(true);
					aRequest.wrapper.fieldURL.set(aInstance, aPath);
					
				}
					
				if (aRequest.wrapper.fieldParams != null) {
						
					// The map is built from the raw, still-encoded query string.
					Map<String, String> aParams = WebHelper.queryStringToMap(iExchange.getRequestURI().getRawQuery());
					aRequest.wrapper.fieldParams.setAccessible(true);
					aRequest.wrapper.fieldParams.set(aInstance, aParams);
					
				}
					
				if (aRequest.wrapper.fieldUUID != null) {
						
					// Null when the client sent no X-UUID header.
					String aUUID = iExchange.getRequestHeaders().getFirst("X-UUID");
					aRequest.wrapper.fieldUUID.setAccessible(true);
					aRequest.wrapper.fieldUUID.set(aInstance, aUUID);
					
				}
					
				if (aRequest.wrapper.fieldSessionKey != null) {
						
					// The injected key is the detail part of the header for any scheme, so for
					// HMAC requests it holds the signature.
					WebAuth aWebAuth = getWebAuth(iExchange);	
					aRequest.wrapper.fieldSessionKey.setAccessible(true);
					aRequest.wrapper.fieldSessionKey.set(aInstance, aWebAuth.AuthDetail);
					
				}
									
				// The handler's declared media type replaces the plain-text default only once the
				// instance is ready.
				aContentType = aRequest.exec.contentType;
				
				// Every verb other than GET is invoked in the body-first form.
				if (aMethod.equalsIgnoreCase("GET") == true) {
	
					// Method should be of the form:
					// 
					//	public String handlerMethod()
					//	public String handlerMethod(String iParam)
					//	public String handlerMethod(String iParam1, String iParam2)
					//	public String handlerMethod(String iParam1, String iParam2, String iParam3)
					//	public String handlerMethod(String iParam1, String iParam2, String iParam3, String iParam4)
					//	public String handlerMethod(String iParam1, String iParam2, String iParam3, String iParam4, String iParam5)
					
					if (aRequest.getNoParams() == 0) {
						// getParam returns null for a declared parameter name that is missing from
						// the matched values.
						aResult = (String)aRequest.exec.method.invoke(aInstance);
					} else if (aRequest.getNoParams() == 1) {
						aResult = (String)aRequest.exec.method.invoke(aInstance, aRequest.getParam(0));
					} else if (aRequest.getNoParams() == 2) {
						aResult = (String)aRequest.exec.method.invoke(aInstance, aRequest.getParam(0), aRequest.getParam(1));
					} else if (aRequest.getNoParams() == 3) {
						aResult = (String)aRequest.exec.method.invoke(aInstance, aRequest.getParam(0), aRequest.getParam(1), aRequest.getParam(2));
					} else if (aRequest.getNoParams() == 4) {
						aResult = (String)aRequest.exec.method.invoke(aInstance, aRequest.getParam(0), aRequest.getParam(1), aRequest.getParam(2), aRequest.getParam(3));
					} else if (aRequest.getNoParams() == 5) {
						aResult = (String)aRequest.exec.method.invoke(aInstance, aRequest.getParam(0), aRequest.getParam(1), aRequest.getParam(2), aRequest.getParam(3), aRequest.getParam(4));
					} else
						throw new Exception("Internal error, unable to invoke handler with > 5 arguments");
	
				} else {
					
					// Method should be of the form:
					// 
					//	public String handlerMethod(String iContent)
					//	public String handlerMethod(String iContent, String iParam)
					//	public String handlerMethod(String iContent, String iParam1, String iParam2)
					//	...up to five parameters after the content
	
					if (aRequest.getNoParams() == 0) {
						aResult = (String)aRequest.exec.method.invoke(aInstance, iBody);
					} else if (aRequest.getNoParams() == 1) {
						aResult = (String)aRequest.exec.method.invoke(aInstance, iBody, aRequest.getParam(0));
					} else if (aRequest.getNoParams() == 2) {
						aResult = (String)aRequest.exec.method.invoke(aInstance, iBody, aRequest.getParam(0), aRequest.getParam(1));
					} else if (aRequest.getNoParams() == 3) {
						aResult = (String)aRequest.exec.method.invoke(aInstance, iBody, aRequest.getParam(0), aRequest.getParam(1), aRequest.getParam(2));
					} else if (aRequest.getNoParams() == 4) {
						aResult = (String)aRequest.exec.method.invoke(aInstance, iBody, aRequest.getParam(0), aRequest.getParam(1), aRequest.getParam(2), aRequest.getParam(3));
					} else if (aRequest.getNoParams() == 5) {
						aResult = (String)aRequest.exec.method.invoke(aInstance, iBody, aRequest.getParam(0), aRequest.getParam(1), aRequest.getParam(2), aRequest.getParam(3), aRequest.getParam(4));
					} else
						throw new Exception("Internal error, unable to invoke handler with > 5 arguments");
	
				}
	
				// The 200 status is set only after the handler returns normally.
				aStatus = 200;
				
			} catch (InvocationTargetException e) {
	
				// InvocationTargetException wraps the handler's own exception, so its cause's
				// message is what reaches the client.
				Util_Logger.errorNoRaise(logger, "Error in Web Handler: " + e.getCause().getMessage() , new Exception(e.getCause()));
				
				aContentType = WebContent.MediaType.TEXT_PLAIN.toString();
				// For example, "bad id" becomes "Error processing request: bad id", while a
				// message already carrying the prefix is sent as is; a null message produces
				// "Error processing request: null".
				String aPrefix = "Error processing request: ";
				String aMessage = e.getCause().getMessage();
				// Avoid repeating the prefix if the handler already added it
				if ((aMessage != null) && aMessage.startsWith(aPrefix))
					aResult = aMessage;
				else
					aResult = aPrefix + aMessage;
				
			} catch (Exception e) {
			
				// Log error
				Util_Logger.errorNoRaise(logger, "Error in Web Handler: " + e.getMessage(), e);
				
				// Reflection and construction failures end here, and the status stays at 503.
				aContentType = WebContent.MediaType.TEXT_PLAIN.toString();
				aResult = "Internal server error: " + e.getMessage();
		
			}
		
		}
		
		// Respond to the client
		try {
			
			Headers aHeaders = iExchange.getResponseHeaders();
			
			// For example, APPLICATION_JSON is sent as APPLICATION/JSON.
			if (Util.isBlank(aContentType) == false)
				aHeaders.add("Content-Type", aContentType.replace('_', '/'));

			// A null handler result is sent as an empty body.
			if (aResult == null)
				aResult = "";
			
			outputResponse(iExchange, aHeaders, aStatus, aResult);			

		} catch (Exception e) {
			
			// A failure while writing the response is only logged, because nothing more can be
			// sent to the client.
			Util_Logger.errorNoRaise(logger, "Error writing HTTP response: " + e.getMessage(), e);
			
		}
				
	}
	
}
