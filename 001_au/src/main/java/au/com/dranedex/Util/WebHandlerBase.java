package au.com.dranedex.Util;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base server -> web client HTTP request handler. Standardises default functionality and operation.
 * <p>
 * This base class handles all of the following elements:
 * <ul>
 * <li>Calling {@link #processRequest(HttpExchange, String)} with the body of the web requests
 * <li>Enforcing any restrictions on the host machine served by the application, which can be controlled in the application configuration
 * <li>Including additional elements in the HTTP response header, which can be controlled in the application configuration
 * <li>Outputting any supplied text as the body of the web response
 * </ul>
 */
public abstract class WebHandlerBase implements HttpHandler {
	private static Logger logger=LoggerFactory.getLogger(WebHandlerBase.class);
	
	/**
	 * Abstract method used to process incoming HTTP web requests.
	 * @param req HTTP request (URL parameters parsed into GET and HTTP headers, SSL authentication present when server allows client connections).
	 * @param requestBody The web request body as text. Will be null when no body included in the request.
	 */
	public abstract void processRequest(HttpExchange req, String requestBody) throws IOException;
	
	/**
	 * Utility method to read the source IP address from a web request
	 * @param exchange the web request that was received by this handler
	 * @return the source address of the web request (could be a proxy address if a proxy is between client and host)
	 */
	public String getSourceAddress(HttpExchange exchange) {
		String result=exchange.getRemoteAddress().getAddress().getHostAddress();
		return result;
	}
	
	/**
	 * Utility method used to output a text message as the body of a web response.
	 * @param req The request that is being responded to.
	 * @param h The response headers.
	 * @param ResponseCode The HTTP response code.
	 * @param output The text message to output.
	 * @throws IOException when an error writing the response body.
	 */
	protected void outputResponse(HttpExchange req,Headers h, int ResponseCode, String output) throws IOException {
		// getBytes() uses the platform default charset.
		outputResponse(req,h,ResponseCode,output.getBytes());
	}

	/**
	 * Utility method used to output the body of a web response.
	 * @param req The request that is being responded to.
	 * @param h The response headers.
	 * @param ResponseCode The HTTP response code.
	 * @param output The output, as a byte array.
	 * @throws IOException when an error writing the response body.
	 */
	protected void outputResponse(HttpExchange req,Headers h, int ResponseCode, byte[] output) throws IOException {
		// ResponseHeaders is split first on ';' and then each entry on ':'. Entries that do not
		// give exactly two columns, or that have a blank name or value, are dropped.
		String[] hdr;
		String[] hdrElem;
		WebServerConfig conf=WebServer.getInstance().getConfig();
		//add in any additional headers as per configuration
		if ((conf!=null) && (!Util.isBlank(conf.ResponseHeaders))) {
			hdr=Util.getColumns(conf.ResponseHeaders,';');
			if (hdr!=null) {
				for (int i=0;i<hdr.length;i++) {
					hdrElem=Util.getColumns(hdr[i], ':');
					if ((hdrElem!=null) && (hdrElem.length==2)) {
						//ensure we don't have blank name/values being output
						if ((!Util.isBlank(hdrElem[0])) && (!Util.isBlank(hdrElem[1]))) {
							h.add(hdrElem[0].trim(), hdrElem[1].trim());
						}
					}
				}
			}
		}
		//start the response
		req.sendResponseHeaders(ResponseCode, output.length);
		// Closing the response body stream completes the exchange.
		try (OutputStream os=req.getResponseBody()) {
			os.write(output);
		}
	}
	
	/**
	 * Utility method to read the body of a request as text.
	 * @param exch the server web request details
	 * @return the body of the request
	 */
	private String readRequestBody(HttpExchange exch) throws IOException {
		// The whole body is read into memory using the default charset. A request with an empty
		// body gives "", and null is returned only when getRequestBody returns null. Errors on
		// close are ignored.
		String result=null;
		InputStreamReader reader=null;
		BufferedReader br=null;
		
		if (exch.getRequestBody()!=null) {
			try {
				reader=new InputStreamReader(exch.getRequestBody());
				br=new BufferedReader(reader);
				StringWriter body=new StringWriter();
				br.transferTo(body);
				result=body.toString();
			} finally {
				if (br!=null) {
					try {
						br.close();
					} catch (Exception e) { }
				}
				if (reader!=null) {
					try {
						reader.close();
					} catch (Exception e) { }
				}
			}
		}
		return result;
	}
	
	/**
	 * This method is final so that subclasses cannot bypass the host check.
	 */
	@Override
	public final void handle(HttpExchange req) throws IOException {
		WebServerConfig conf;
		String remAddr;
		boolean allowed=true;
		
		//check if any IP address restrictions for the web service
		remAddr=getSourceAddress(req);
		conf=WebServer.getInstance().getConfig();
		
		// A null or empty host list allows every address. Otherwise the default is deny, and every
		// matching entry is applied in list order, so the last match wins. A matching ALLOW
		// followed by a matching DENY therefore rejects the host.
		if ((conf.Hosts!=null) && (conf.Hosts.size()>0)) {
			allowed=false;
			for (WebServerConfigIPAddress ipAddr : conf.Hosts) {
				if (IPUtilities.checkIPAddress(remAddr, ipAddr.Address)) {
					if (ipAddr.Access==WebAccessEnum.ALLOW) allowed=true;
					else if (ipAddr.Access==WebAccessEnum.DENY) allowed=false;
				}
			}
		}
		if (!allowed) Util_Logger.warning(logger, "Rejected web request from unauthorised host IP "+remAddr);
		if (allowed) {
			// The body is read only for allowed requests.
			processRequest(req,readRequestBody(req));
		} else {
			outputResponse(req,req.getResponseHeaders(),HttpURLConnection.HTTP_FORBIDDEN,"403 (Forbidden)");
		}
	}
}
