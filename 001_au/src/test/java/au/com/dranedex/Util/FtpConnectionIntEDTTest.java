package au.com.dranedex.Util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** The EnterpriseDT providers register their placeholder key, which the licence stand-in refuses on connect. */
class FtpConnectionIntEDTTest
{
	@Test
	void connectingIsRefusedByTheLicence()
	{
		FtpConnectionInt[] providers = { new FtpConnectionIntEDT(), new FtpConnectionIntEDT_FTPS(), new FtpConnectionIntEDT_SFTP() };
		for (FtpConnectionInt ftp : providers)
		{
			// Each of the three providers must refuse with the licence message. Only the start of
			// the message is checked.
			IllegalStateException ex = assertThrows(IllegalStateException.class, () -> ftp.connect("127.0.0.1", 21, "user", "pwd", null,
				null, null, 5, "passive", "t1", "test", false, true, null, null, null, false));
			assertTrue(ex.getMessage().startsWith("Licence refused"));
		}
	}
}
