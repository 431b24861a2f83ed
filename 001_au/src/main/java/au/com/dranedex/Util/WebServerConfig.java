package au.com.dranedex.Util;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.io.ObjectStreamException;
import java.util.ArrayList;
import java.util.List;

/**
 * A simple config POJO for webserver 
 * 
 */
@XStreamAlias(value = "WebServer")
public class WebServerConfig
{
	// port that the web server is listening to
	public int Port;
	
	// api key for web server access
	public String API_KEY;
	
	// # tolerance seconds for time drift
	public Integer TimeDriftToleranceSeconds;

	// web server root
	public String WWW_Root;
	
	// web ui index page
	public String WWW_Index;
	
	// cache enable
	public Boolean WebDocumentEnableCache;
	
	// SSI enable
	public Boolean WebDocumentEnableSSI;
	
	// catalog enable
	public Boolean WebServiceCatalogEnable;
	
	// no of threads in pool
	public Integer NoThreads;
	
	// response headers
	public String ResponseHeaders;
	
	// hosts
	public List<WebServerConfigIPAddress> Hosts = new ArrayList<WebServerConfigIPAddress>();

	// HTTPS
	public WebServerConfigHTTPS HTTPS;
	
	// constructor
	public WebServerConfig()
	{
		// Sets the defaults for objects built in code.
		setDefaultValues();
	}
	
	// init default values
	private void setDefaultValues()
	{
		if (WebDocumentEnableCache == null)
			WebDocumentEnableCache = true;
		if (WebDocumentEnableSSI == null)
			WebDocumentEnableSSI = true;
		if (NoThreads == null)
			NoThreads = 5;
		if (WebServiceCatalogEnable == null)
			WebServiceCatalogEnable = true;
		if (TimeDriftToleranceSeconds == null)
			TimeDriftToleranceSeconds = 60;
	}
	
	/**
	 * Returns true for plain HTTP. HTTPS is chosen only when an HTTPS block with a non-blank
	 * keystore file is present.
	 */
	public boolean getHttpProtocol()
	{
		// HTTP if not defined, else https
		if (HTTPS == null)
			return true;
		
		if (Util.isBlank(HTTPS.KeyStoreFile))
			return true;
		
		return false;
	}
	
	// de-serialization callback
    protected Object readResolve() throws ObjectStreamException
	{
		// XStream does not run the constructor when deserialising, so defaults for elements
		// missing from the XML are applied here.
		setDefaultValues();
		return this;
	}
}
