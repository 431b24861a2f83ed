package au.com.dranedex.Pdr.Batcher;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import au.com.dranedex.Util.ApplicationManager;
import au.com.dranedex.Util.WebClient;
import au.com.dranedex.Util.WebContent;
import au.com.dranedex.Util.WebHttpResponse;

/**
 * Runs pdrBatcher through AppPdrBatcher.main with a test configuration whose web_server_port is the
 * system property pdr_test_web_port, and calls its web API
 */
final class WebTestProgram
{
	static int port;
	static String base;

	static void start(String config, String scheme, String root, String... dirs) throws Exception
	{
		try (ServerSocket s = new ServerSocket(0))
		{
			port = s.getLocalPort();
		}
		base = scheme + "://localhost:" + port;
		System.setProperty("pdr_test_web_port", String.valueOf(port));
		System.setProperty("config", config);
		for (String d : dirs)
			new File(root, d).mkdirs();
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
		for (int i = 0; i < 150 && ApplicationManager.getInstance().getApplication() == null; i++)
			Thread.sleep(100);
		assertNotNull(ApplicationManager.getInstance().getApplication());
	}

	static void stop()
	{
		ApplicationManager.getInstance().shutdown();
	}

	static WebHttpResponse get(String path, String key) throws Exception
	{
		return new WebClient(5, 20).doGet(new URL(base + path), key);
	}

	static WebHttpResponse post(String path, String key, String body) throws Exception
	{
		return new WebClient(5, 20).doPost(new URL(base + path), key, WebContent.MediaType.TEXT_PLAIN, body);
	}

	/** Sends a request with the given Authorization and X-TIMESTAMP headers (either may be null) and returns its status */
	static int status(String method, String path, String auth, String timestamp, String body) throws Exception
	{
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		c.setRequestMethod(method);
		if (auth != null)
			c.setRequestProperty("Authorization", auth);
		if (timestamp != null)
			c.setRequestProperty("X-TIMESTAMP", timestamp);
		if (body != null)
		{
			c.setDoOutput(true);
			c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		}
		return c.getResponseCode();
	}

	static void waitFor(File f) throws InterruptedException
	{
		for (int i = 0; i < 100 && !f.exists(); i++)
			Thread.sleep(100);
		assertTrue(f.exists(), f + " not delivered");
	}
}
