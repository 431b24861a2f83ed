package com.enterprisedt.net.ftp;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The FTPClient stand-in does real FTP (over commons-net) against an Apache MINA FtpServer on localhost. */
class FTPClientTest
{
	@TempDir
	static File home;

	static FtpServer server;
	static int port;

	@BeforeAll
	static void startServer() throws Exception
	{
		System.setProperty("org.slf4j.simpleLogger.log.org.apache.ftpserver", "warn");
		new File(home, "incoming").mkdir();
		BaseUser user = new BaseUser();
		user.setName("batcher");
		user.setPassword("secret");
		user.setHomeDirectory(home.getPath());
		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		users.save(user);

		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(0);
		FtpServerFactory factory = new FtpServerFactory();
		factory.addListener("default", listener.createListener());
		factory.setUserManager(users);
		server = factory.createServer();
		server.start();
		port = factory.getListener("default").getPort();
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
		ftp.setRemotePort(port);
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
