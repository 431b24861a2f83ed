package au.com.dranedex.Util;

import com.thoughtworks.xstream.XStream;

/**
 * A web API class for showing the application status report of the thread monitor
 */

@WebPath("/api/app/status")
public class WebAPIAppStatus {

	@WebGET(Action=AuthorisationActionEnum.READ)
	@WebContent(WebContent.MediaType.TEXT_XML)
	public String getStatus() throws Exception {

		XStream converter = XmlUtilities.getConverter();
		converter.processAnnotations(threadMonitorStatusItem.class);

		return converter.toXML(threadMonitor.getInstance().getStatus());
	}
}
