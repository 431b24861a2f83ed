package au.com.dranedex.Util;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * 
 * Allowed host
 */
@XStreamAlias(value = "Host")
public class WebServerConfigIPAddress
{
	// ip address
	public String Address;
	
	// allow or deny
	public WebAccessEnum Access;
}
