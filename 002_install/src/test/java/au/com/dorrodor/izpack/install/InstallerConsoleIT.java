/*
 * Runs the packaged installer as a child JVM, feeds it its answers on stdin, then reads the
 * installed files to check what those answers produced. The shared FtpTestServer under
 * target/it-install/ftp lets the installer's FTP connection check succeed. The main test installs,
 * edits a setting and plants two stray files, then installs again over the result. It checks the
 * backup folder, the kept settings and the removals. The other test calls the FTP check action
 * directly.
 */
package au.com.dorrodor.izpack.install;

import static au.com.dranedex.Pdr.Batcher.TestProgram.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import au.com.dranedex.Pdr.Batcher.FtpTestServer;
import au.com.dranedex.Util.CryptProviderFactory;

/**
 * The built installer (target/pdrBatcher-installer.jar) run in console mode with the answers piped in, into
 * target/it-install/pdrBatcher, against an Apache MINA FtpServer on this machine; then a second install over the first.
 */
class InstallerConsoleIT
{
	static final Path ROOT = Path.of("target/it-install").toAbsolutePath();
	static final Path HOME = ROOT.resolve("pdrBatcher");
	/**
	 * Exactly 16 characters; the first install offers a 15-character key before this one, and that
	 * key must be refused.
	 */
	static final String KEY = "0123456789abcdef";

	static FtpTestServer ftp;

	@BeforeAll
	static void startFtpServer() throws Exception
	{
		freshFolders(ROOT.toFile(), "ftp/outbox");
		ftp = new FtpTestServer("batcher", ROOT.resolve("ftp").toFile());
	}

	@AfterAll
	static void stopFtpServer()
	{
		ftp.stop();
	}

	/** Runs the installer in console mode with the answers, one a line; returns what it printed. */
	private static String install(String... answers) throws Exception
	{
		// Uses the java of the JVM running the test and merges stderr into stdout, so a failure
		// message shows everything the installer printed.
		Process installer = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-jar", "target/pdrBatcher-installer.jar", "-console").redirectErrorStream(true).start();
		try (OutputStream in = installer.getOutputStream())
		{
			// All answers go in at once, and closing the stream gives end of input after the last
			// one.
			in.write((String.join("\n", answers) + "\n").getBytes(StandardCharsets.UTF_8));
		}
		// Output is read to its end before waitFor, so the child never stalls on a full pipe.
		String output = new String(installer.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(installer.waitFor(120, TimeUnit.SECONDS));
		assertEquals(0, installer.exitValue(), output);
		return output;
	}

	private static Properties load(String file) throws Exception
	{
		Properties props = new Properties();
		try (var in = Files.newInputStream(HOME.resolve("config").resolve(file)))
		{
			props.load(in);
		}
		return props;
	}

	@Test
	void installsThenUpgradesKeepingTheSettings() throws Exception
	{
		int webPort = freePort();
		// The 15-character key before KEY draws the length error asserted below.
		String output = install("1", HOME.toString(), "O", "1",
				"0123456789abcde", "1", KEY, String.valueOf(webPort), "", "0", "1",
				"127.0.0.1", String.valueOf(ftp.port), "batcher", "secret", "/outbox", "1",
				"", "5702", "1", "N");
		assertTrue(output.contains("The encryption key must be 16 characters long"), output);
		assertTrue(output.contains("Confirmed FTP connection"), output);

		Properties props = load("pdrBatcher.properties");
		assertEquals(String.valueOf(webPort), props.getProperty("web_server_port"));
		assertEquals("127.0.0.1", props.getProperty("web_server_host_allow"));
		assertEquals("FTP", props.getProperty("batcher_hub_mode"));
		assertEquals("127.0.0.1", props.getProperty("batcher_hub_host"));
		assertEquals(String.valueOf(ftp.port), props.getProperty("batcher_hub_port"));
		assertEquals("batcher", props.getProperty("batcher_hub_username"));
		assertEquals("/outbox", props.getProperty("batcher_hub_dir"));
		// The hub password is stored encrypted; decrypting it with KEY must give back the typed
		// answer.
		assertEquals("secret", CryptProviderFactory.getProvider(KEY).decrypt(props.getProperty("batcher_hub_password")));
		assertEquals(KEY, load("pdr_key.properties").getProperty("hash"));
		assertTrue(Files.readString(HOME.resolve("config/hazelcast.xml")).contains(">5702</port>"));
		assertTrue(Files.isDirectory(HOME.resolve("data/in")) && Files.isRegularFile(HOME.resolve("pdrBatcher.jar")));
		assertTrue(HOME.resolve("lib").toFile().list().length > 10);

		// the second install takes every default the first one left, the password is entered again
		Path config = HOME.resolve("config/pdrBatcher.properties");
		// A hand edit that the second install must both copy into the backup and keep in the new
		// config.
		Files.writeString(config, Files.readString(config).replace("batcher_polling_interval=5", "batcher_polling_interval=7"));
		// A stray jar in lib and a lock file in data/holding, both of which the second install
		// must remove, as the last assertion checks.
		Files.createFile(HOME.resolve("lib/old-1.0.jar"));
		Files.createFile(HOME.resolve("data/holding/pdrBatcher.lock"));
		install("1", HOME.toString(), "Y", "1", "", "", "", "0", "1", "", "", "", "secret", "", "1", "", "", "1", "N");

		// Exactly one folder beside pdrBatcher whose name starts with pdrBatcher_: the backup of
		// the first install.
		File[] backups = ROOT.toFile().listFiles((d, n) -> n.startsWith("pdrBatcher_"));
		assertEquals(1, backups.length);
		assertTrue(Files.readString(backups[0].toPath().resolve("config/pdrBatcher.properties")).contains("batcher_polling_interval=7"));
		props = load("pdrBatcher.properties");
		assertEquals("7", props.getProperty("batcher_polling_interval"));
		assertEquals(String.valueOf(webPort), props.getProperty("web_server_port"));
		assertEquals(String.valueOf(ftp.port), props.getProperty("batcher_hub_port"));
		assertEquals("batcher", props.getProperty("batcher_hub_username"));
		assertEquals("secret", CryptProviderFactory.getProvider(KEY).decrypt(props.getProperty("batcher_hub_password")));
		assertEquals(KEY, load("pdr_key.properties").getProperty("hash"));
		assertFalse(Files.exists(HOME.resolve("lib/old-1.0.jar")) || Files.exists(HOME.resolve("data/holding/pdrBatcher.lock")));
	}

	@Test
	void ftpTestFailsOnAWrongPassword()
	{
		String[] args = { "127.0.0.1", "batcher", "secret", "/outbox", String.valueOf(ftp.port) };
		assertTrue(new testFtpConnection().run(InstallerRulesTest.HANDLER, args));
		// Only the password changes, so the false result comes from the failed login.
		args[2] = "wrong";
		assertFalse(new testFtpConnection().run(InstallerRulesTest.HANDLER, args));
	}
}
