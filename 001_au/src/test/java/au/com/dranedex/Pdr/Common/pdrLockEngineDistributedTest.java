package au.com.dranedex.Pdr.Common;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import au.com.dranedex.Pdr.Batcher.AppPdrBatcher;
import au.com.dranedex.Util.ApplicationManager;

/**
 * pdrBatcher with batcher_lock_manager_engine=DISTRIBUTED on an embedded Hazelcast member, sharing its locks with a
 * second lock engine on the same member; its thread is run through the web API (POST /api/app/control)
 */
class pdrLockEngineDistributedTest
{
	private static final File ROOT = new File("target/it-lock");

	private static int freePort() throws Exception
	{
		try (ServerSocket s = new ServerSocket(0))
		{
			return s.getLocalPort();
		}
	}

	private static String execute(int port) throws Exception
	{
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/api/app/control").openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.getOutputStream().write("action=execute&thread_id=1".getBytes(StandardCharsets.UTF_8));
		return c.getResponseCode() == 200 ? new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8) : null;
	}

	@Test
	void apiRunReleasesItsLockAndSkipsFilesLockedByAnotherEngine() throws Exception
	{
		int webPort = freePort();
		System.setProperty("web_port", Integer.toString(webPort));
		System.setProperty("hz_port", Integer.toString(freePort()));
		System.setProperty("config", "pdrLockTest.properties");
		for (String d : new String[] { "in", "out", "holding" })
			new File(ROOT, d).mkdirs();
		for (File f : new File(ROOT, "out").listFiles())
			f.delete();
		Files.writeString(new File(ROOT, "in/A.csv").toPath(), "a");
		Files.writeString(new File(ROOT, "in/B.csv").toPath(), "b");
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

		// another lock engine of the cluster holds file A (locks are taken by base name)
		pdrLockEngineDistributed other = null;
		String reply = null;
		for (int i = 0; i < 150 && reply == null; i++)
		{
			Thread.sleep(200);
			if (other == null && ApplicationManager.getInstance().getApplication() != null)
			{
				other = new pdrLockEngineDistributed();
				other.initialise();
				assertTrue(other.addTask("A", null));
			}
			if (other != null)
				reply = execute(webPort);
		}
		assertEquals("Successfully requested batcher thread 1 execution cycle", reply);
		File outB = new File(ROOT, "out/B.csv");
		for (int i = 0; i < 50 && !outB.exists(); i++)
			Thread.sleep(100);
		assertTrue(outB.exists());

		// the API run's own lock is released once its cycle ends
		boolean released = false;
		for (int i = 0; i < 50 && !released; i++)
		{
			Thread.sleep(100);
			released = other.addTask("THREAD_1", null);
		}
		assertTrue(released);
		assertTrue(new File(ROOT, "in/A.csv").exists());
		assertFalse(execute(webPort).startsWith("Successfully"));
		other.deleteTask("THREAD_1");
		other.deleteTask("A");

		assertEquals("Successfully requested batcher thread 1 execution cycle", execute(webPort));
		File outA = new File(ROOT, "out/A.csv");
		for (int i = 0; i < 50 && !outA.exists(); i++)
			Thread.sleep(100);
		assertTrue(outA.exists());
		ApplicationManager.getInstance().shutdown();
	}
}
