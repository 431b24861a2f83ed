/*
 * Gives the licence details first, then constructs each of the four licensed entry points: the
 * pro, FTPS and SFTP clients and the script engine. Each must throw IllegalStateException with a
 * message starting "Licence refused".
 */
package com.enterprisedt.util.license;

import static org.junit.jupiter.api.Assertions.*;

import com.enterprisedt.net.ftp.pro.ProFTPClient;
import com.enterprisedt.net.ftp.script.ScriptEngine;
import com.enterprisedt.net.ftp.ssh.SSHFTPClient;
import com.enterprisedt.net.ftp.ssl.SSLFTPClient;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/** The licence stand-in accepts no key, so every licensed entry is refused. */
class LicenceRefusalTest
{
	@Test
	void everyLicensedEntryIsRefused()
	{
		License.setLicenseDetails("licensee.example", "LICENCE-KEY-PLACEHOLDER");
		Executable[] entries = { ProFTPClient::new, SSLFTPClient::new, SSHFTPClient::new, ScriptEngine::new };
		for (Executable entry : entries)
			assertTrue(assertThrows(IllegalStateException.class, entry).getMessage().startsWith("Licence refused"));
	}
}
