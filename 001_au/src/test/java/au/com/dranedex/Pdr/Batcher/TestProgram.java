package au.com.dranedex.Pdr.Batcher;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

import au.com.dranedex.Util.ApplicationManager;
import au.com.dranedex.Util.WebClient;
import au.com.dranedex.Util.WebContent;
import au.com.dranedex.Util.WebHttpResponse;

/**
 * What the tests share: pdrBatcher run through AppPdrBatcher.main with a test configuration (its web API, if any, on
 * the free port of the system property pdr_test_web_port), the test's folders, waiting, and tools run in their own JVM
 */
public final class TestProgram
{
	/**
	 * This state is static, so tests that start the program must not overlap in one JVM.
	 */
	public static Thread main;
	public static int port;
	public static String base;

	public record Ran(int exit, String out) { }

	private TestProgram()
	{
	}

	public static int freePort() throws Exception
	{
		// The socket is closed before returning, so another process could take the port before it
		// is used.
		try (ServerSocket s = new ServerSocket(0))
		{
			return s.getLocalPort();
		}
	}

	/**
	 * Empties the test's folder and makes the given folders in it
	 */
	public static void freshFolders(File root, String... dirs) throws Exception
	{
		if (root.exists())
			try (var paths = Files.walk(root.toPath()))
			{
				// Reverse order deletes children before their folders. Failed deletes are ignored.
				paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		for (String d : dirs)
			new File(root, d).mkdirs();
	}

	/**
	 * Waits until done holds, at most 30 seconds; returns whether it did
	 */
	public static boolean waitFor(Callable<Boolean> done) throws Exception
	{
		// 300 tries of 100 ms each give at most 30 seconds.
		for (int i = 0; i < 300; i++)
		{
			if (done.call())
				return true;
			Thread.sleep(100);
		}
		return false;
	}

	/**
	 * Starts pdrBatcher with the given configuration through AppPdrBatcher.main in a daemon thread and waits until it
	 * has registered with the ApplicationManager
	 */
	public static void start(String config) throws Exception
	{
		System.setProperty("config", config);
		main = new Thread(() ->
		{
			try
			{
				AppPdrBatcher.main(new String[0]);
			}
			catch (Exception e)
			{
				// This ends only this thread. start then fails after waitFor's 30 seconds.
				throw new IllegalStateException(e);
			}
		});
		// A daemon thread can't keep the JVM alive if the program never ends.
		main.setDaemon(true);
		main.start();
		assertTrue(waitFor(() -> ApplicationManager.getInstance().getApplication() != null));
	}

	/**
	 * Starts pdrBatcher with its web API on a free port, reached at base
	 */
	public static void startWeb(String config, String scheme) throws Exception
	{
		port = freePort();
		base = scheme + "://localhost:" + port;
		// Set before start, so the configuration can take the port.
		System.setProperty("pdr_test_web_port", String.valueOf(port));
		start(config);
	}

	/**
	 * Shuts pdrBatcher down and waits for its main thread to end
	 */
	public static void stop() throws Exception
	{
		ApplicationManager.getInstance().shutdown();
		// Waits at most 10 seconds and does not check that the thread ended.
		main.join(10000);
	}

	/**
	 * Waits for the threads of the given names to end, and asserts that none is left
	 */
	public static void assertThreadsEnd(String... names) throws Exception
	{
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (List.of(names).contains(t.getName()))
				t.join(10000);
		assertTrue(Thread.getAllStackTraces().keySet().stream().noneMatch(t -> List.of(names).contains(t.getName())));
	}

	public static WebHttpResponse get(String path, String key) throws Exception
	{
		return new WebClient(5, 20).doGet(new URL(base + path), key);
	}

	public static WebHttpResponse post(String path, String key, String body) throws Exception
	{
		return new WebClient(5, 20).doPost(new URL(base + path), key, WebContent.MediaType.TEXT_PLAIN, body);
	}

	/** Sends a request with the given Authorization and X-TIMESTAMP headers (either may be null) and returns its status */
	public static int status(String method, String path, String auth, String timestamp, String body) throws Exception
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
		// getResponseCode gives statuses such as 403 without throwing.
		return c.getResponseCode();
	}

	/**
	 * Runs a command to its end; gives its exit code and what it printed
	 */
	public static Ran run(String... command) throws Exception
	{
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		// All output is read before waitFor, so the child can't block on a full pipe.
		String out = new String(p.getInputStream().readAllBytes());
		return new Ran(p.waitFor(), out);
	}

	/**
	 * Runs a command line tool in its own JVM, as a user would
	 */
	public static Ran java(Class<?> tool, String... args) throws Exception
	{
		// Uses the same java binary and class path as the tests.
		List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), tool.getName()));
		command.addAll(List.of(args));
		return run(command.toArray(new String[0]));
	}
}
