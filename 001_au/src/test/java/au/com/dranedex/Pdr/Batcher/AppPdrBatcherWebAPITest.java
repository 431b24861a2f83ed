package au.com.dranedex.Pdr.Batcher;

import static au.com.dranedex.Pdr.Batcher.TestProgram.*;
import static au.com.dranedex.Util.WebContent.MediaType.TEXT_PLAIN;
import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import au.com.dranedex.Util.WebClient;
import au.com.dranedex.Util.WebHelper;
import au.com.dranedex.Util.WebHttpResponse;

/**
 * Starts pdrBatcher with the web API secured by an API key (HMAC) and host lists, and calls every endpoint family
 */
class AppPdrBatcherWebAPITest
{
	private static final File ROOT = new File("target/it-webapi");
	private static final String KEY = "web-test-key";
	private static final String MONITOR_ID = "5d0c1f7e-0000-4000-8000-000000000005";

	@BeforeAll
	static void startProgram() throws Exception
	{
		// Clears what an earlier run left, so the in folder holds only the files these tests
		// write.
		freshFolders(ROOT, "in", "out", "holding", "idle", "www");
		startWeb("pdrBatcherWebAPITest.properties", "http");
		// The pages are written after the program has started. The /index.html test expects the
		// include line to be replaced by the text of part.html.
		Files.writeString(new File(ROOT, "www/index.html").toPath(), "<html><body>\n<!-- #include pathtype=part.html -->\n</body></html>\n");
		Files.writeString(new File(ROOT, "www/part.html").toPath(), "<p>included part</p>\n");
	}

	@AfterAll
	static void stopProgram() throws Exception
	{
		stop();
	}

	@Test
	void batcherThreadsAndExecutionThroughApiAndTool() throws Exception
	{
		WebHttpResponse r = get("/api/app/threads", KEY);
		assertEquals(200, r.ReturnCode);
		// This configuration has an API thread and a POLL thread. Thread 1 takes execute and
		// thread 2 refuses it.
		assertTrue(r.Body.contains("\"Mode\": \"API\"") && r.Body.contains("\"Mode\": \"POLL\""), r.Body);
		assertTrue(get("/api/app/threads/1/status", KEY).Body.contains("Files processed"));
		assertTrue(get("/api/app/threads/1/configuration", KEY).Body.contains("\"SchedulingMode\""));
		// A thread id outside those configured is expected to answer 503, not 404.
		assertEquals(503, get("/api/app/threads/9/status", KEY).ReturnCode);

		// a POLL thread can't be run through the API
		r = post("/api/app/control", KEY, "action=execute&thread_id=2");
		assertEquals(503, r.ReturnCode);
		assertTrue(r.Body.contains("schedule mode is POLL"), r.Body);

		// the command-line tool runs one cycle of the API thread
		File in = new File(ROOT, "in/TOOL_1.csv");
		Files.writeString(in.toPath(), "D,1\n");
		// The tool runs in its own JVM. Exit 0, together with the file moving from in to out,
		// shows that one cycle ran on thread 1.
		assertEquals(0, runTool(KEY));
		// waitFor gives false after 30 seconds, so a run that never happens fails here instead of
		// hanging.
		assertTrue(waitFor(new File(ROOT, "out/TOOL_1.csv")::exists));
		assertFalse(in.exists());
		// With a key the server refuses, the tool exits with 1.
		assertEquals(1, runTool("wrong-key"));
	}

	@Test
	void applicationHandlersCatalogAndDocuments() throws Exception
	{
		// The catalog and about pages take no key, but /api/server/status gives 403 without one.
		WebHttpResponse r = get("/api/webservices", null);
		assertEquals(200, r.ReturnCode);
		for (String path : new String[] { "/api/app/control", "/api/server/status", "/api/monitor/receipt", "/api/logger" })
			assertTrue(r.Body.contains("<TD>" + path + "</TD>"), path);
		assertTrue(get("/api/app/about", null).Body.contains("\"Name\": \"pdrBatcher\""));
		assertEquals(403, get("/api/server/status", null).ReturnCode);
		assertTrue(get("/api/server/status", KEY).Body.contains("ProcessCpuLoad"));
		assertTrue(get("/api/app/status", KEY).Body.contains("Status Report"));
		r = get("/api/app/configuration", KEY);
		// The configuration report masks the API key as asterisks and never shows the key itself.
		assertTrue(r.Body.contains("\"Value\": \"API\"") && r.Body.contains("\"Value\": \"********\"") && !r.Body.contains(KEY), r.Body);

		r = get("/index.html", null);
		assertEquals(200, r.ReturnCode);
		assertTrue(r.Body.contains("<p>included part</p>") && !r.Body.contains("#include"), r.Body);
		assertEquals(404, get("/missing.html", null).ReturnCode);
	}

	@Test
	void monitorFeedsCarryRecordsUntilAcknowledged() throws Exception
	{
		Files.writeString(new File(ROOT, "in/MONITOR_1.csv").toPath(), "D,2\n");
		assertEquals(200, post("/api/app/control", KEY, "action=execute&thread_id=1").ReturnCode);
		assertTrue(waitFor(new File(ROOT, "out/MONITOR_1.csv")::exists));
		// The output file can appear before the run's record reaches the performance feed, which
		// the next lines read.
		Thread.sleep(300);

		WebClient monitor = new WebClient(5, 20);
		// Only this instance id is accepted on the monitor endpoints; a random one gets 503 below.
		monitor.setUUID(UUID.fromString(MONITOR_ID));
		String xml = monitor.doGet(new URL(base + "/api/monitor/performance"), KEY).Body;
		assertTrue(xml.contains("<Filename>MONITOR_1</Filename>"), xml);
		// The lazy group captures just the first transaction id in the feed.
		Matcher tx = Pattern.compile("<TransactionId>(.+?)</TransactionId>").matcher(xml);
		assertTrue(tx.find(), xml);
		WebHttpResponse r = monitor.doPost(new URL(base + "/api/monitor/receipt"), KEY, TEXT_PLAIN, tx.group(1));
		assertTrue(r.Body.startsWith("Processed acknowledgement receipt"), r.Body);
		// A second receipt for the same id is still answered, with a message saying it was already
		// acknowledged.
		r = monitor.doPost(new URL(base + "/api/monitor/receipt"), KEY, TEXT_PLAIN, tx.group(1));
		assertTrue(r.Body.contains("has already been acknowledged"), r.Body);
		// Once acknowledged, the record leaves the feed.
		assertFalse(monitor.doGet(new URL(base + "/api/monitor/performance"), KEY).Body.contains("MONITOR_1"));

		// another instance id is refused, and the error reaches the monitor's log records through the log listener
		WebClient other = new WebClient(5, 20);
		other.setUUID(UUID.randomUUID());
		assertEquals(503, other.doGet(new URL(base + "/api/monitor/logger"), KEY).ReturnCode);
		// The rejection is logged, and the log listener hands it on to the monitor's logger feed.
		assertTrue(get("/api/logger", KEY).Body.contains("Rejected monitor request with UUID"));
		xml = monitor.doGet(new URL(base + "/api/monitor/logger"), KEY).Body;
		assertTrue(xml.contains("<Level>ERROR</Level>") && xml.contains("Rejected monitor request"), xml);
	}

	@Test
	void hmacNeedsTheKeyAFreshTimestampAndTheWholeBody() throws Exception
	{
		String path = "/api/app/threads";
		long now = System.currentTimeMillis();
		// X-TIMESTAMP must carry the same milliseconds that were signed.
		assertEquals(200, status("GET", path, "HMAC " + WebHelper.signRequest(KEY, new URL(base + path), null, now), "" + now, null));
		assertEquals(403, status("GET", path, null, null, null));
		assertEquals(403, status("GET", path, "HMAC " + WebHelper.signRequest("wrong", new URL(base + path), null, now), "" + now, null));
		// A request signed two minutes (120000 ms) ago is expected to be refused as stale.
		long stale = now - 120000;
		assertEquals(403, status("GET", path, "HMAC " + WebHelper.signRequest(KEY, new URL(base + path), null, stale), "" + stale, null));
		assertEquals(403, get(path, "wrong").ReturnCode);

		// a body of several lines is signed as sent
		WebClient monitor = new WebClient(5, 20);
		monitor.setUUID(UUID.fromString(MONITOR_ID));
		// A body with several lines and a trailing newline is accepted only if the signature
		// covers it byte for byte. An unknown transaction still gives 200.
		WebHttpResponse r = monitor.doPost(new URL(base + "/api/monitor/receipt"), KEY, TEXT_PLAIN, "no-such-transaction\nsecond line\n");
		assertEquals(200, r.ReturnCode, r.Body);
	}

	@Test
	void hostListsAllowTheRangeAndDenyTheWildcard() throws Exception
	{
		assertEquals("HTTP/1.1 200 OK", rawGetFrom("127.0.0.1"));
		assertEquals("HTTP/1.1 403 Forbidden", rawGetFrom("127.0.0.2"));
	}

	private static String rawGetFrom(String local) throws Exception
	{
		// The client binds to the given local address on any free local port, and always connects
		// to 127.0.0.1.
		try (Socket s = new Socket(InetAddress.getByName("127.0.0.1"), port, InetAddress.getByName(local), 0))
		{
			s.getOutputStream().write("GET /api/app/about HTTP/1.0\r\nHost: localhost\r\n\r\n".getBytes());
			// Only the status line is read.
			return new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
		}
	}

	private static int runTool(String key) throws Exception
	{
		// The key goes through -a unchanged, so a wrong key reaches the server as sent.
		return java(AppPdrBatcherAPIExecuteThread.class, "-t", "1", "-h", "localhost", "-p", String.valueOf(port), "-a", key).exit();
	}
}
