package au.com.dranedex.Pdr.Batcher;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import au.com.dranedex.Util.ApplicationManager;

/**
 * What the AZURE, AWS and GOOGLE tests share: a TLS certificate the JVM trusts, the npm stores started as child
 * processes on free ports, and pdrBatcher run through AppPdrBatcher.main until its files have moved
 */
final class CloudStoreTestSupport
{
	static final File TLS = new File("target/it-tls");
	static final File TLS_KEY = new File(TLS, "key.pem");
	static final File CERT = new File(TLS, "cert.pem");
	private static final File NPM_BIN = new File("../.ci/npm/node_modules/.bin");

	private CloudStoreTestSupport()
	{
	}

	static int freePort() throws Exception
	{
		try (ServerSocket s = new ServerSocket(0))
		{
			return s.getLocalPort();
		}
	}

	/**
	 * Empties the test's folder and makes the given folders in it
	 */
	static void freshFolders(File root, String... dirs) throws Exception
	{
		if (root.exists())
			try (var paths = Files.walk(root.toPath()))
			{
				paths.sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		for (String d : dirs)
			new File(root, d).mkdirs();
	}

	private static void run(String... command) throws Exception
	{
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(0, p.waitFor(), String.join(" ", command) + ": " + out);
	}

	/**
	 * Makes a key and certificate for localhost and the given host names (which must resolve to this machine), and has
	 * this JVM trust the certificate
	 */
	static void trustTls(String... hosts) throws Exception
	{
		StringBuilder san = new StringBuilder("subjectAltName=IP:127.0.0.1,DNS:localhost");
		for (String h : hosts)
		{
			assertDoesNotThrow(() -> InetAddress.getByName(h), h + " must resolve to this machine (README, .ci/run)");
			san.append(",DNS:").append(h);
		}
		File trust = new File(TLS, "trust.p12");
		TLS.mkdirs();
		trust.delete();
		run("openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "2", "-subj", "/CN=localhost", "-addext", san.toString(),
			"-keyout", TLS_KEY.getPath(), "-out", CERT.getPath());
		run(System.getProperty("java.home") + "/bin/keytool", "-importcert", "-noprompt", "-alias", "store", "-file", CERT.getPath(),
			"-keystore", trust.getPath(), "-storetype", "PKCS12", "-storepass", "changeit");
		System.setProperty("javax.net.ssl.trustStore", trust.getAbsolutePath());
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
	}

	/**
	 * Starts an npm-installed store (.ci/run installs them in .ci/npm) and waits until it takes connections on the port
	 */
	static Process startNpmStore(String bin, int port, File log, String... args) throws Exception
	{
		File exe = new File(NPM_BIN, bin);
		assertTrue(exe.canExecute(), exe + " is missing: run the npm install line of .ci/run");
		List<String> command = new ArrayList<>(List.of(exe.getAbsolutePath()));
		command.addAll(Arrays.asList(args));
		log.getParentFile().mkdirs();
		Process p = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start();
		for (int i = 0; i < 300; i++)
		{
			assertTrue(p.isAlive(), bin + " stopped: " + Files.readString(log.toPath()));
			try (Socket s = new Socket("127.0.0.1", port))
			{
				return p;
			}
			catch (Exception e)
			{
				Thread.sleep(100);
			}
		}
		p.destroy();
		fail(bin + " did not start: " + Files.readString(log.toPath()));
		return null;
	}

	/**
	 * Runs pdrBatcher with the given configuration until done holds (at most 30 seconds), then stops it. The JVM runs
	 * east of UTC, so store times read in the wrong zone show.
	 */
	static void runPdrBatcher(String config, int port, BooleanSupplier done) throws Exception
	{
		TimeZone.setDefault(TimeZone.getTimeZone("Australia/Sydney"));
		System.setProperty("pdr.it.port", Integer.toString(port));
		System.setProperty("config", config);
		Thread main = new Thread(() ->
		{
			try
			{
				AppPdrBatcher.main(new String[0]);
			}
			catch (Exception e)
			{
				throw new IllegalStateException(e);
			}
		});
		main.setDaemon(true);
		main.start();
		for (int i = 0; i < 150 && (ApplicationManager.getInstance().getApplication() == null || !done.getAsBoolean()); i++)
			Thread.sleep(200);
		ApplicationManager.getInstance().shutdown();
		main.join(10000);
	}

	static void assertMovedToday(File file, String content) throws Exception
	{
		assertEquals(content, Files.readString(file.toPath()));
		assertTrue(Math.abs(file.lastModified() - System.currentTimeMillis()) < 300000, file + " time " + new java.util.Date(file.lastModified()));
	}
}
