/*
 * Runs pdrBatcher once for the whole class, against a local HttpServer that serves three things: a
 * folder listing page, the files named in FILES with Last-Modified headers, and a JSON echo under
 * /api/. The server starts first, and its OS-chosen port is published as pdrtest.http.port before
 * start is called. Three tests poll the program's output folders while it keeps running. HITS,
 * shared with the server's handler thread, counts requests per name so that downloads and listing
 * polls can be checked. The last test calls the cache singletons directly, and
 * stopProgramAndServer ends both the program and the server once all tests are done.
 */
package au.com.dranedex.Pdr.Batcher;

import static au.com.dranedex.Pdr.Batcher.TestProgram.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import au.com.dranedex.Pdr.Batcher.Transport.pdrConnectionFactoryWeb;
import au.com.dranedex.Pdr.Batcher.Transport.pdrFileCacheManager;
import au.com.dranedex.Pdr.Batcher.Transport.pdrFileWebManager;
import au.com.dranedex.Util.FtpFileInfo;

/**
 * One pdrBatcher run through AppPdrBatcher.main with a WEB (NEMWeb style folder listing) and an API (JSON) source served
 * by a JDK HttpServer in this JVM, and a LOCAL to NULL thread; plus the processing-state rules those threads rest on
 */
class AppPdrBatcherWebApiNullTest
{
	/**
	 * Test root under target; freshFolders wipes it, so every folder count starts from zero.
	 */
	private static final File ROOT = new File("target/it-web");
	private static final String DIR = "/Reports/Current/Demo";
	/**
	 * Maps each served file name to its Last-Modified header text; the listing page, the file
	 * responses and the time check in webDownloadsEachListedFileOnce all read this map.
	 */
	private static final Map<String, String> FILES = Map.of("PUBLIC_DEMO_202401010300_01.CSV", "Mon, 01 Jan 2024 03:00:00 GMT",
			"PUBLIC_DEMO_202401010305_02.CSV", "Mon, 01 Jan 2024 03:05:00 GMT");
	/**
	 * Request count per last path segment, updated on the server's thread while tests read it,
	 * hence a concurrent map.
	 */
	private static final Map<String, AtomicInteger> HITS = new ConcurrentHashMap<>();
	private static HttpServer http;

	@BeforeAll
	static void startServerAndProgram() throws Exception
	{
		// Clears whatever an earlier run left behind.
		freshFolders(ROOT, "fromweb", "fromapi", "tonull", "holding");
		// Two files for the LOCAL to NULL thread to take away.
		Files.writeString(new File(ROOT, "tonull/N1.csv").toPath(), "n1");
		Files.writeString(new File(ROOT, "tonull/N2.csv").toPath(), "n2");

		// Port 0 lets the OS pick a free port, which is read back below.
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", ex ->
		{
			// The name is the text after the last '/', so "/Reports/Current/Demo" counts as "Demo"
			// and a file URL counts under the file's name.
			String path = ex.getRequestURI().getPath(), name = path.substring(path.lastIndexOf('/') + 1), body;
			HITS.computeIfAbsent(name, k -> new AtomicInteger()).incrementAndGet();
			int status = 200;
			// API requests get back their raw query wrapped in JSON, which is the shape
			// apiSavesEachPollAsOneFile matches.
			if (path.startsWith("/api/"))
			{
				ex.getResponseHeaders().add("Content-Type", "application/json");
				body = "{\"query\":\"" + ex.getRequestURI().getRawQuery() + "\"}";
			}
			else if (path.equals(DIR))
			{
				ex.getResponseHeaders().add("Content-Type", "text/html");
				// Parent link first, then one line per file: the date text, a size field and an
				// anchor to the file.
				StringBuilder page = new StringBuilder("<html><head><title>127.0.0.1 - " + DIR + "/</title></head><body><pre>\n"
						+ "<A HREF=\"/Reports/Current/\">[To Parent Directory]</A><br>\n");
				for (String f : FILES.keySet())
					page.append(FILES.get(f)).append(" 6 <A HREF=\"").append(DIR).append('/').append(f).append("\">").append(f).append("</A><br>\n");
				body = page.append("</pre></body></html>\n").toString();
			}
			else if (path.startsWith(DIR + "/") && FILES.containsKey(name))
			{
				ex.getResponseHeaders().add("Last-Modified", FILES.get(name));
				body = "data " + name;
			}
			else
			{
				status = 404;
				body = "not found";
			}
			byte[] bytes = body.getBytes();
			// The length must be the byte count of the body, not its character count.
			ex.sendResponseHeaders(status, bytes.length);
			ex.getResponseBody().write(bytes);
			ex.close();
		});
		http.start();
		System.setProperty("pdrtest.http.port", Integer.toString(http.getAddress().getPort()));
		start("pdrBatcherWebTest.properties");
	}

	@AfterAll
	static void stopProgramAndServer() throws Exception
	{
		// The program is stopped while the server is still up, so its threads can end their polls.
		stop();
		http.stop(0);
	}

	@Test
	void webDownloadsEachListedFileOnce() throws Exception
	{
		File dest = new File(ROOT, "fromweb");
		// waitFor gives false on timeout instead of failing; the assertions below catch that case.
		waitFor(() -> dest.list().length == 2);
		// The extra time allows more listing polls, so any second download would push a file's
		// count above 1.
		Thread.sleep(1500); // a few more polls of the listing
		for (String f : FILES.keySet())
		{
			File got = new File(dest, f);
			assertEquals("data " + f, Files.readString(got.toPath()));
			// The header text is parsed as RFC 1123 into epoch milliseconds, and the downloaded
			// file must carry that time.
			assertEquals(ZonedDateTime.parse(FILES.get(f), DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli(), got.lastModified());
			assertEquals(1, HITS.get(f).get(), f);
		}
		// More than two listing polls while each file was fetched once shows that repeated polls
		// do not download again.
		assertTrue(HITS.get("Demo").get() > 2);
	}

	@Test
	void apiSavesEachPollAsOneFile() throws Exception
	{
		File dest = new File(ROOT, "fromapi");
		// At least two, because the program keeps polling and more files keep appearing.
		waitFor(() -> dest.list().length >= 2);
		String[] got = dest.list();
		assertTrue(got.length >= 2);
		for (String f : got)
		{
			// Each file name ends in 17 digits, so every poll is saved as a separate file.
			assertTrue(f.matches("PUBLIC_prices_v2_\\d{17}\\.json"), f);
			assertTrue(Files.readString(new File(dest, f).toPath()).matches("\\{\"query\":\"region=NSW1&day=\\d{8}\"\\}"), f);
		}
	}

	@Test
	void nullDestinationTakesFilesAndKeepsNothing() throws Exception
	{
		File source = new File(ROOT, "tonull");
		// The NULL destination empties the source folder, and no output folder is checked.
		waitFor(() -> source.list().length == 0);
		assertArrayEquals(new String[0], source.list());
	}

	@Test
	void processingStateKeysWholeNamesAndClearsBackupPositions()
	{
		// Both entries share one time, so they differ only by name.
		Date d = new Date(1704067200000L);
		FtpFileInfo xml = new FtpFileInfo(), zip = new FtpFileInfo();
		xml.setFilename("X.xml");
		xml.setModifiedDate(d, true);
		zip.setFilename("X.zip");
		zip.setModifiedDate(d, true);
		pdrFileCacheManager cache = pdrFileCacheManager.getInstance();
		// Marking X.xml as processed must not hide X.zip: the state is keyed on the whole name, so
		// only zip is returned.
		cache.processedFile("rules", "dir", xml);
		assertEquals(List.of(zip), cache.processDirectoryList("rules", "dir", List.of(xml, zip), true));

		pdrFileWebManager web = pdrFileWebManager.getInstance();
		// The same file is recorded for PRIMARY and BACKUP; after clearDataState only PRIMARY
		// still reports it as done, so processFile gives false for PRIMARY and true for BACKUP.
		web.updateCache("rules", "PRIMARY", "dir", "F1.CSV", d);
		web.updateCache("rules", "BACKUP", "dir", "F1.CSV", d);
		pdrConnectionFactoryWeb.getInstance().clearDataState();
		assertFalse(web.processFile("rules", "PRIMARY", "dir", "F1.CSV", d));
		assertTrue(web.processFile("rules", "BACKUP", "dir", "F1.CSV", d));
	}
}
