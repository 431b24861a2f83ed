package au.com.dranedex.Pdr.Batcher;

import java.io.File;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * An Apache MINA FtpServer in this JVM on 127.0.0.1 at a free port, for the tests that talk FTP: one user with the
 * password secret who may write in its home. The port is also the system property pdrtest.ftp.port of the test
 * configurations.
 */
public final class FtpTestServer
{
	public final int port;
	private final FtpServer itsServer;

	public FtpTestServer(String user, File home) throws Exception
	{
		// Set before the server and its loggers are created, so FTP server output drops to
		// warnings.
		System.setProperty("org.slf4j.simpleLogger.log.org.apache.ftpserver", "warn");
		BaseUser u = new BaseUser();
		u.setName(user);
		u.setPassword("secret");
		u.setHomeDirectory(home.getAbsolutePath());
		// Without WritePermission the user could only read.
		u.setAuthorities(List.of(new WritePermission()));
		FtpServerFactory factory = new FtpServerFactory();
		factory.getUserManager().save(u);
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		// Port 0 takes a free port. The bound port is read from the factory after start.
		listener.setPort(0);
		factory.addListener("default", listener.createListener());
		itsServer = factory.createServer();
		itsServer.start();
		port = factory.getListener("default").getPort();
		// Set here so configurations started after this server resolve its port.
		System.setProperty("pdrtest.ftp.port", Integer.toString(port));
	}

	public void stop()
	{
		itsServer.stop();
	}
}
