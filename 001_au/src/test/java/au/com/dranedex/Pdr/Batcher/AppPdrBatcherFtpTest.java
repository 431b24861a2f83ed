package au.com.dranedex.Pdr.Batcher;

import static au.com.dranedex.Pdr.Batcher.TestProgram.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * FTP data sources against an Apache MINA FtpServer in this JVM (user pdr/secret, home target/it-ftp/server):
 * pdrBatcher through AppPdrBatcher.main in both directions, and the AppPdrBatcherFTPConnectionTest tool
 */
class AppPdrBatcherFtpTest
{
	private static final File ROOT = new File("target/it-ftp");
	private static final File HOME = new File(ROOT, "server");
	private static FtpTestServer ftp;

	@BeforeAll
	static void startFtpServer() throws Exception
	{
		freshFolders(ROOT, "server/outbox", "server/archive", "server/inbox", "in", "out", "holding");
		ftp = new FtpTestServer("pdr", HOME);
	}

	@AfterAll
	static void stopFtpServer()
	{
		ftp.stop();
	}

	@Test
	void downloadsArchivesAndUploadsThroughFtp() throws Exception
	{
		File a = new File(HOME, "outbox/NEM_A.csv"), b = new File(HOME, "outbox/NEM_B.csv");
		Files.writeString(a.toPath(), "A1\n");
		Files.writeString(b.toPath(), "B1\n");
		long mtime = 1704164645000L; // 2024-01-02T03:04:05Z, taken from the UTC MDTM reply though the program runs in Australia/Brisbane
		a.setLastModified(mtime);
		Files.writeString(new File(HOME, "archive/NEM_B.csv").toPath(), "old B\n");
		File up1 = new File(ROOT, "out/UP_1.csv"), up2 = new File(ROOT, "out/UP_2.csv");
		Files.writeString(up1.toPath(), "U1\n");
		Files.writeString(up2.toPath(), "U2\n");

		start("pdrBatcherFtpTest.properties");

		File inA = new File(ROOT, "in/NEM_A.csv"), inB = new File(ROOT, "in/NEM_B.csv");
		File arcA = new File(HOME, "archive/NEM_A.csv"), arcB = new File(HOME, "archive/NEM_B.csv");
		waitFor(() -> inA.exists() && inB.exists() && arcA.exists() && !b.exists() && !up1.exists() && !up2.exists());
		stop();

		assertEquals("A1\n", Files.readString(inA.toPath()));
		assertEquals("B1\n", Files.readString(inB.toPath()));
		assertEquals(mtime, inA.lastModified());
		assertArrayEquals(new String[0], new File(HOME, "outbox").list());
		assertEquals("A1\n", Files.readString(arcA.toPath()));
		assertEquals("B1\n", Files.readString(arcB.toPath()));
		assertEquals("U1\n", Files.readString(new File(HOME, "inbox/UP_1.csv").toPath()));
		assertEquals("U2\n", Files.readString(new File(HOME, "inbox/UP_2.csv").toPath()));
		assertFalse(up1.exists() || up2.exists());
	}

	private static Process checkTool(String name, String... passwords) throws Exception
	{
		File dir = new File(ROOT, "check-" + name);
		dir.mkdirs();
		StringBuilder props = new StringBuilder("ftp_provider=au.com.dranedex.Util.FtpConnectionIntApache\n");
		for (int i = 0; i < passwords.length; i++)
			props.append(String.format("batcher_ds%1$d_mode=FTP%nbatcher_ds%1$d_host=127.0.0.1%nbatcher_ds%1$d_port=%2$d%n"
					+ "batcher_ds%1$d_username=pdr%nbatcher_ds%1$d_password=%3$s%nbatcher_ds%1$d_password_encrypted=false%n", i, ftp.port, passwords[i]));
		Files.writeString(new File(dir, name + ".properties").toPath(), props);
		return new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-cp", dir.getAbsolutePath() + File.pathSeparator + System.getProperty("java.class.path"),
				AppPdrBatcherFTPConnectionTest.class.getName(), name + ".properties").redirectErrorStream(true).start();
	}

	@Test
	void checkToolExitsOneWhenADataSourceFailsToConnect() throws Exception
	{
		Process good = checkTool("good", "secret", "secret");
		Process bad = checkTool("bad", "secret", "wrong");
		String goodOut = new String(good.getInputStream().readAllBytes());
		String badOut = new String(bad.getInputStream().readAllBytes());
		assertTrue(good.waitFor(60, TimeUnit.SECONDS) && bad.waitFor(60, TimeUnit.SECONDS));

		assertEquals(0, good.exitValue(), goodOut);
		assertTrue(goodOut.contains("Successfully connected to FTP Server data source [ds0]"), goodOut);
		assertTrue(goodOut.contains("Successfully connected to FTP Server data source [ds1]"), goodOut);
		assertEquals(1, bad.exitValue(), badOut);
		assertTrue(badOut.contains("Successfully connected to FTP Server data source [ds0]"), badOut);
		assertTrue(badOut.contains("Error connecting to FTP Server data source [ds1]"), badOut);
		assertTrue(badOut.contains("Failed to log in as pdr: 530"), badOut);
	}
}
