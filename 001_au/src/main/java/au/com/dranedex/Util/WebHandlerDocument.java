package au.com.dranedex.Util;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Default web service handler for all root (ie: "/" location) replies.<Br>
 * Processes all requests from a "document root" of "/" and the {@link WebServerConfig#WWW_Root} location specified in the configuration. Outputs the contents of the requested path, into the response for the requesting web client.
 * <p>
 * When the requested path is not a file then the default handler will return with the 404 status code.<br>
 */
public class WebHandlerDocument extends WebHandlerBase {
	private static Logger logger=LoggerFactory.getLogger(WebHandlerDocument.class);
	
	/**
	 * The request path is appended to WWW_Root and canonicalised, which resolves ".." and links.
	 * The result must still lie under the canonical root. A blank root rejects every request.
	 */
	@Override
	public void processRequest(HttpExchange req, String requestBody) throws IOException {
		String wwwRoot=WebServer.getInstance().getConfig().WWW_Root;
		URI requestURI=req.getRequestURI();
		File requestedFile=(new File(wwwRoot+requestURI.getPath())).getCanonicalFile();
		Headers h=req.getResponseHeaders();
		int returnCode;
		byte[] output;
		String fn;
		
		//verify we aren't trying to read anything outside of the web root directory
		if (Util.isBlank(wwwRoot)) {
			outputResponse(req,h,HttpURLConnection.HTTP_FORBIDDEN,"403 (Forbidden)");
		} else if (!requestedFile.toPath().startsWith(new File(wwwRoot).getCanonicalFile().toPath())) {
			outputResponse(req,h,HttpURLConnection.HTTP_FORBIDDEN,"403 (Forbidden)");
			Util_Logger.errorNoRaise(logger, "Detected suspected directory traversal attack, requested directory is "+requestedFile.getPath()+" from "+req.getRemoteAddress().getHostString());
		} else {
			// Directories also get 404, because no index file is looked up.
			if (!requestedFile.isFile()) {
				outputResponse(req,h,HttpURLConnection.HTTP_NOT_FOUND,"404 (Not Found)");
			} else {
				fn=requestedFile.getName().toLowerCase();
				// Only these four extensions get a Content-Type; any other file is sent without
				// one.
				if (fn.endsWith(".html")) {
					h.add("Content-Type", "text/html");
				} else if (fn.endsWith(".css")) {
					h.add("Content-Type", "text/css");
				} else if (fn.endsWith(".js")) {
					h.add("Content-Type", "application/javascript");
				} else if (fn.endsWith(".svg")) {
					h.add("Content-Type", "image/svg+xml");
				}
				try {
					output=WebServerCache.getInstance().getContent(requestedFile);
					returnCode=HttpURLConnection.HTTP_OK;
				} catch (Exception e) {
					Util_Logger.errorNoRaise(logger, "Error reading content from server: "+e.getMessage(),e);
					output=new String("Error reading content from server").getBytes();
					returnCode=HttpURLConnection.HTTP_UNAVAILABLE;
				}
				outputResponse(req,h,returnCode,output);
			}
		}
	}
}
