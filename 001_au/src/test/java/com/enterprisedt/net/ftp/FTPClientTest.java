/*
 * Runs FTPClient against one FtpTestServer on a temporary home folder, shared by both tests. Each
 * test opens its own connection. One test logs in, changes directory and quits. The other checks
 * that refusals throw FTPException with the server's reply code: 530 for a wrong password, 550 for
 * a missing folder. It also checks that the same connection can still log in after a refusal.
 */
package com.enterprisedt.net.ftp;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import au.com.dranedex.Pdr.Batcher.FtpTestServer;

/** The FTPClient stand-in does real FTP (over commons-net) against an Apache MINA FtpServer on localhost. */
class FTPClientTest
{
	@TempDir
	static File home;

	static FtpTestServer server;

	@BeforeAll
	static void startServer() throws Exception
	{
		// Created before the server starts, so chdir("incoming") has a folder to enter.
		new File(home, "incoming").mkdir();
		server = new FtpTestServer("batcher", home);
	}

	@AfterAll
	static void stopServer()
	{
		server.stop();
	}

	private FTPClient connect() throws Exception
	{
		FTPClient ftp = new FTPClient();
		ftp.setRemoteHost("127.0.0.1");
		ftp.setRemotePort(server.port);
		ftp.connect();
		return ftp;
	}

	@Test
	void logsInChangesDirectoryAndQuits() throws Exception
	{
		FTPClient ftp = connect();
		ftp.login("batcher", "secret");
		ftp.chdir("incoming");
		ftp.quit();
	}

	@Test
	void serverRefusalsThrowFTPExceptionWithTheReplyCode() throws Exception
	{
		FTPClient ftp = connect();
		FTPException ex = assertThrows(FTPException.class, () -> ftp.login("batcher", "wrong"));
		assertEquals(530, ex.getReplyCode());
		ftp.login("batcher", "secret");
		assertEquals(550, assertThrows(FTPException.class, () -> ftp.chdir("missing")).getReplyCode());
		ftp.quit();
	}
}
