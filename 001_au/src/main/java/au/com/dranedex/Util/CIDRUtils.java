package au.com.dranedex.Util;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * An IPv4 or IPv6 address range in CIDR notation, such as 10.1.0.0/16 or fd00::/8.<p>
 * Used to check web server client addresses against the allowed and denied host lists.
 */
public class CIDRUtils
{
	private byte[] itsNetwork;
	private int itsPrefixLength;

	/**
	 * @param cidr the range as address/prefix length
	 * @throws UnknownHostException when the address part is not a valid IP address
	 */
	public CIDRUtils(String cidr) throws UnknownHostException
	{
		int i = cidr.indexOf('/');
		itsNetwork = InetAddress.getByName(cidr.substring(0, i).trim()).getAddress();
		itsPrefixLength = Integer.parseInt(cidr.substring(i + 1).trim());
	}

	/**
	 * Checks whether an address lies in the range. An IPv4 address never lies in an IPv6 range and vice versa.
	 *
	 * @param ip the address to check
	 * @return true if the first prefix length bits of the address equal those of the range
	 * @throws UnknownHostException when ip is not a valid IP address
	 */
	public boolean isInRange(String ip) throws UnknownHostException
	{
		byte[] addr = InetAddress.getByName(ip.trim()).getAddress();
		if (addr.length != itsNetwork.length)
			return false;
		int bits = itsPrefixLength;
		for (int i = 0; i < addr.length && bits > 0; i++, bits -= 8)
		{
			int mask = bits >= 8 ? 0xFF : (0xFF << (8 - bits)) & 0xFF;
			if ((addr[i] & mask) != (itsNetwork[i] & mask))
				return false;
		}
		return true;
	}
}
