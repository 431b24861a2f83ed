package au.com.dranedex.Pdr.Batcher;

import static au.com.dranedex.Pdr.Batcher.TestProgram.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import au.com.dranedex.Pdr.Batcher.Transport.pdrConnectionInt;
import au.com.dranedex.Pdr.Batcher.Transport.pdrDataSourceFactory;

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

	private static void runOk(String... command) throws Exception
	{
		Ran ran = run(command);
		assertEquals(0, ran.exit(), String.join(" ", command) + ": " + ran.out());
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
		runOk("openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "2", "-subj", "/CN=localhost", "-addext", san.toString(),
			"-keyout", TLS_KEY.getPath(), "-out", CERT.getPath());
		runOk(System.getProperty("java.home") + "/bin/keytool", "-importcert", "-noprompt", "-alias", "store", "-file", CERT.getPath(),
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
		ProcessBuilder pb = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log);
		// s3rver makes its listing continuation tokens with DES, which OpenSSL 3 holds in its legacy provider
		pb.environment().put("NODE_OPTIONS", "--openssl-legacy-provider");
		Process p = pb.start();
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
	 * Runs pdrBatcher with the given configuration, its store on the port, on root/in holding NEM_A.csv and the second
	 * file, and on root/badin holding NEM_BAD.csv, whose upload the store refuses; once both files are back in root/out
	 * through the store's inbound folder (at most 30 seconds) it stops the program and checks the files. The JVM runs
	 * east of UTC, so store times read in the wrong zone show.
	 */
	static void assertMovesBothWaysAndRefuses(File root, String config, int port, String second, String secondText, String mode, String ds,
		String inbound) throws Exception
	{
		Files.writeString(new File(root, "in/NEM_A.csv").toPath(), "C,NEMP.WORLD,A\n");
		Files.writeString(new File(root, "in/" + second).toPath(), secondText);
		File refused = new File(root, "badin/NEM_BAD.csv");
		Files.writeString(refused.toPath(), "C,NEMP.WORLD,BAD\n");
		File outA = new File(root, "out/NEM_A.csv"), outSecond = new File(root, "out/" + second);

		TimeZone.setDefault(TimeZone.getTimeZone("Australia/Sydney"));
		System.setProperty("pdr.it.port", Integer.toString(port));
		start(config);
		waitFor(() -> outA.exists() && outSecond.exists() && new File(root, "in").list().length == 0);
		stop();

		assertMovedToday(outA, "C,NEMP.WORLD,A\n");
		assertMovedToday(outSecond, secondText);
		assertTrue(refused.exists());
		assertFalse(new File(root, "out/NEM_BAD.csv").exists());
		assertTrue(pdrDataSourceFactory.getInstance().getFactory(mode).getConnection(ds).listFiles(inbound, "*").isEmpty());
	}

	/**
	 * Puts count empty files into the store's folder through the program's connections, eight at a time, and checks
	 * that the folder's listing, longer than one page of the store's, holds them all
	 */
	static void assertListsPastOnePage(File root, String mode, String ds, String folder, int count) throws Exception
	{
		File local = new File(root, "page");
		List<Callable<Void>> puts = new ArrayList<Callable<Void>>();
		for (int t = 0; t < 8; t++)
		{
			int first = t;
			puts.add(() ->
			{
				pdrConnectionInt store = pdrDataSourceFactory.getInstance().getFactory(mode).getConnection(ds);
				for (int i = first; i < count; i += 8)
				{
					String name = String.format("PAGE_%05d.csv", i);
					Files.writeString(new File(local, name).toPath(), "");
					store.putFile(local.getPath(), name, folder, new Date(), true);
				}
				return null;
			});
		}
		for (Future<Void> put : Executors.newFixedThreadPool(8).invokeAll(puts))
			put.get();
		assertEquals(count, pdrDataSourceFactory.getInstance().getFactory(mode).getConnection(ds).listFiles(folder, "*").size());
	}

	private static void assertMovedToday(File file, String content) throws Exception
	{
		assertEquals(content, Files.readString(file.toPath()));
		assertTrue(Math.abs(file.lastModified() - System.currentTimeMillis()) < 300000, file + " time " + new java.util.Date(file.lastModified()));
	}
}
