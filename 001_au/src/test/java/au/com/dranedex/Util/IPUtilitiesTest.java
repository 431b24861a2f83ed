package au.com.dranedex.Util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/**
 * The web server host allow/deny lists rest on these matches
 */
class IPUtilitiesTest
{
	@Test
	void cidr() throws Exception
	{
		assertTrue(IPUtilities.checkIPAddress("10.1.200.7", "10.1.0.0/16"));
		assertFalse(IPUtilities.checkIPAddress("10.2.0.1", "10.1.0.0/16"));
		// /25 covers .128 to .255, so .127 lies just outside.
		assertTrue(IPUtilities.checkIPAddress("192.168.1.130", "192.168.1.128/25"));
		assertFalse(IPUtilities.checkIPAddress("192.168.1.127", "192.168.1.128/25"));
		// /0 matches every IPv4 address.
		assertTrue(IPUtilities.checkIPAddress("8.8.8.8", "0.0.0.0/0"));
		// IPv6 ranges take the same bit by bit match; an IPv4 address never lies in one
		assertTrue(IPUtilities.checkIPAddress("0:0:0:0:0:0:0:1", "::1/128"));
		assertFalse(IPUtilities.checkIPAddress("127.0.0.1", "::1/128"));
	}

	@Test
	void wildcard() throws Exception
	{
		assertTrue(IPUtilities.checkIPAddress("192.168.5.20", "192.168.5.*"));
		// ? stands for exactly one character, so 192.168.5.? can't match this longer address.
		assertFalse(IPUtilities.checkIPAddress("192.168.50.20", "192.168.5.?"));
		assertTrue(IPUtilities.checkIPAddress("127.0.0.1", "*"));
	}
}
