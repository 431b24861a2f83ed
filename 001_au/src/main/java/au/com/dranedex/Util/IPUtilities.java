package au.com.dranedex.Util;

import java.net.UnknownHostException;

/**
 * Utilities for checking whether IP addresses match criteria.<p>
 * 
 *
 */

public class IPUtilities
{
	/**
	 * Checks whether an IP address matches a CIDR range or a wildcard pattern.
	 * 
	 * @param pIPAddress is the ip address to check
	 * @param pIPFormat is the IP format to check against
	 * @return true if the IP address matches the format
	 * 
	 * @throws UnknownHostException
	 */
	
	public static boolean checkIPAddress(String pIPAddress, String pIPFormat) throws UnknownHostException
	{		
		int i = 0;
		boolean lResult = true;
		if (pIPFormat.contains("/"))
		{
			// CIDR formatted
			CIDRUtils lCIDR = new CIDRUtils(pIPFormat);
			lResult = lCIDR.isInRange(pIPAddress);
		}
		else
		{
			// Wildcard formatted
			lResult = Util.wildCardMatch(pIPFormat,pIPAddress);
		}			
		return lResult;
	}
}
