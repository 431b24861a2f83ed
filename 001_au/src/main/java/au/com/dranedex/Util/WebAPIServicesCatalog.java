/*
 * Serves an HTML page that lists the application's name and version, then every GET and POST
 * method of every handler registered with the WebServer singleton, one table row per method.
 * getStatus creates one StringBuilder and passes it to addApplicationSummary, addHeader and
 * buildAPIDetail, which append to it in place. Tags must therefore be appended in page order. Cell
 * text goes through addData or addHeader, which wrap it in TD or TH tags after passing it through
 * Util.noNull.
 */
package au.com.dranedex.Util;

import java.util.List;

@WebPath(value = "/api/webservices")
public class WebAPIServicesCatalog {

	private void addApplicationSummary(StringBuilder iBody) {
		
		// Builds a separate two-row table with the application name and version, both read from
		// the ApplicationManager singleton.
		iBody.append("<TABLE>");
		iBody.append("<TR>");
		addData(iBody, "Application:");
		addData(iBody, ApplicationManager.getInstance().getApplication().getAppName());
		iBody.append("</TR>");
		iBody.append("<TR>");
		addData(iBody, "Version:");
		addData(iBody, ApplicationManager.getInstance().getApplication().getAppVersion());
		iBody.append("</TR>");
		
		iBody.append("</TABLE>");
		
	}

	private void addHeader(StringBuilder iBody, String iText) {
		
		iBody.append("<TH>");
		iBody.append(Util.noNull(iText));
		iBody.append("</TH>");
		
	}

	private void addData(StringBuilder iBody, String iText) {
		
		iBody.append("<TD>");
		iBody.append(Util.noNull(iText));
		iBody.append("</TD>");		
		
	}

	/**
	 * Appends one row per method the handler registers for the given verb; a null list from
	 * getMethods adds no rows.
	 */
	private void buildAPIDetail(StringBuilder iBody, WebHandlerAPIWrapper iHandler, String iMethod) {
	
		List<WebHandlerAPIWrapperMethod> aMethods = iHandler.getMethods(iMethod);
		if (aMethods != null) {
			
			for (WebHandlerAPIWrapperMethod aMth : aMethods) {
				
				iBody.append("<TR>");
				addData(iBody, aMth.path);
				addData(iBody, iMethod);
				
				// Null and empty parameter lists both produce a cell built from null. Otherwise
				// the cell holds the list's toString form, e.g. [id, name], because String.join
				// over a single string returns it unchanged.
				if (aMth.ParamNames == null)
					addData(iBody, null);
				else if (aMth.ParamNames.size() == 0)
					addData(iBody, null);
				else
					addData(iBody, String.join(",", aMth.ParamNames.toString()));
				
				addData(iBody, aMth.auth.name());
				addData(iBody, aMth.AuthContext);
				addData(iBody, aMth.action.name());
				addData(iBody, aMth.contentType);
				addData(iBody, java.lang.Boolean.valueOf(aMth.AdminAccessOnly).toString());
				
				iBody.append("</TR>");
				
			}
			
		}
		
	}
	
	/**
	 * Public read endpoint; the page is rebuilt from the live handler registry on every call.
	 */
	@WebGET(Action = AuthorisationActionEnum.READ, Authentication = WebSecurityAuthenticationEnum.PUBLIC)
	@WebContent(value = WebContent.MediaType.TEXT_HTML)
	public String getStatus() throws Exception {

		StringBuilder aBody = new StringBuilder();
		
		aBody.append("<HTML>");
		aBody.append("<BODY>");
		
		aBody.append("Web Service API summary");
		aBody.append("<BR/>");
		aBody.append("<BR/>");

		addApplicationSummary(aBody);
		aBody.append("<BR/>");
		
		aBody.append("<TABLE>");
		
		aBody.append("<TR>");
		addHeader(aBody, "Path");
		addHeader(aBody, "Method");
		addHeader(aBody, "Parameters");
		addHeader(aBody, "Authentication");
		addHeader(aBody, "Auth Context");
		addHeader(aBody, "Action");
		addHeader(aBody, "Content Type");
		addHeader(aBody, "Admin Access only");
		
		aBody.append("</TR>");
		
		// Each handler adds its GET rows before its POST rows; methods registered under other
		// verbs are not listed.
		for (WebHandlerAPIWrapper aHandler: WebServer.getInstance().getHandlers()) {
			buildAPIDetail(aBody, aHandler, "GET");
			buildAPIDetail(aBody, aHandler, "POST");
		}
		
		aBody.append("</TABLE>");
		
		aBody.append("</BODY>");
		aBody.append("</HTML>");

		return aBody.toString();
		
	}
	
}
