package au.com.dranedex.Pdr.Batcher;

import static au.com.dranedex.Pdr.Batcher.TestProgram.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Starts pdrBatcher through AppPdrBatcher.main with one LOCAL thread per mode and schedule
 * (pdrBatcherThreadsTest.properties), the file purge thread and a file event class
 */
class AppPdrBatcherThreadsTest
{
	private static final File ROOT = new File("target/it-threads");
	private static final long HOUR = 3600000L;

	/**
	 * The batcher_event_class: records the files each thread completes
	 */
	public static class Events implements pdrFileEventInt
	{
		static final List<String> DONE = Collections.synchronizedList(new ArrayList<String>());

		public void fileProcess(String path)
		{
			DONE.add(path);
		}

		public void fileProcessToTarget(String path, String targetPath)
		{
		}
	}

	private static File file(String path, String text, long ageMs) throws Exception
	{
		File f = new File(ROOT, path);
		f.getParentFile().mkdirs();
		Files.writeString(f.toPath(), text);
		f.setLastModified(System.currentTimeMillis() - ageMs);
		return f;
	}

	@BeforeAll
	static void startProgram() throws Exception
	{
		freshFolders(ROOT, "holding", "c_out", "c_arch/s1", "c_arch/s2", "p_out", "cc_out", "ro_out", "sy_out");
		file("c_in/s1/one.csv", "a,foo\n", 0);
		file("c_in/s1/skip1.csv", "a,foo\n", 0);
		file("c_in/s1/n.txt", "text\n", 0);
		file("c_in/s1/empty.csv", "", 0);
		file("c_in/s1/big.csv", "x".repeat(2000), 0);
		file("c_in/s2/two.xml", "<a/>", 0);
		file("c_in/s2/bad.xml", "<a>", 0);
		file("c_in/s2/bad.zip", "not a zip", 0);
		for (String p : new String[] { "a", "b", "c", "d", "e" })
			file("p_in/" + p + ".txt", p, (p.charAt(0) - 'a' + 1) * 60000L);
		file("cc_in/c1.txt", "cc", HOUR);
		file("ro_in/r1.txt", "r1", 2 * HOUR);
		file("ro_in/r2.txt", "r2", HOUR);
		file("sy_in/s1.txt", "v1", HOUR);
		file("pu_in/old.txt", "old", 2 * HOUR);
		file("pu_in/new.txt", "new", 0);
		file("cr_in/cr.txt", "cron", 0);
		file("fp/old.log", "x", 2 * HOUR);
		file("fp/old.keep", "x", 2 * HOUR);
		file("fp/new.log", "x", 0);

		start("pdrBatcherThreadsTest.properties");
	}

	@AfterAll
	static void stopProgram() throws Exception
	{
		stop();
		assertTrue(Files.readString(new File(ROOT, "file_cache.txt").toPath()).contains("c1"));
		assertTrue(Files.readString(new File(ROOT, "web_cache.txt").toPath()).contains("r2.txt"));
	}

	@Test
	void consumerTakesMaskedSubDirFilesTranslatesArchivesAndListsDestination() throws Exception
	{
		File out = new File(ROOT, "c_out/s1/X_one.csv");
		assertTrue(waitFor(() -> out.exists() && new File(ROOT, "c_arch/s2/two.xml").exists()));
		assertEquals("a,bar", Files.readString(out.toPath()));
		assertTrue(new File(ROOT, "c_arch/s1/one.csv").exists());
		assertTrue(new File(ROOT, "c_out/s2/X_two.xml").exists());
		assertTrue(Files.readString(new File(ROOT, "c_out/s1/listing.txt").toPath()).contains("X_one.csv"));
		// masks, sizes and the xml and zip validators leave these in the source
		for (String left : new String[] { "s1/skip1.csv", "s1/n.txt", "s1/empty.csv", "s1/big.csv", "s2/bad.xml", "s2/bad.zip" })
			assertTrue(new File(ROOT, "c_in/" + left).exists(), left);
		assertFalse(new File(ROOT, "c_out/s2/X_bad.xml").exists());
	}

	@Test
	void processLimitRepollsWithinTheCycleOldestFirst() throws Exception
	{
		assertTrue(waitFor(() -> new File(ROOT, "p_out").list().length == 5));
		List<String> done = new ArrayList<String>(Events.DONE);
		done.retainAll(List.of("a.txt", "b.txt", "c.txt", "d.txt", "e.txt"));
		assertEquals(List.of("e.txt", "d.txt", "c.txt", "b.txt", "a.txt"), done);
	}

	@Test
	void cacheAndReadOnlyConsumersCopyEachFileOnce() throws Exception
	{
		File cc = new File(ROOT, "cc_out/c1.txt");
		File r1 = new File(ROOT, "ro_out/r1.txt");
		assertTrue(waitFor(() -> cc.exists() && r1.exists() && new File(ROOT, "ro_out/r2.txt").exists()));
		assertTrue(cc.delete() && r1.delete());
		Thread.sleep(1500);
		assertFalse(cc.exists() || r1.exists());
		assertTrue(new File(ROOT, "cc_in/c1.txt").exists() && new File(ROOT, "ro_in/r1.txt").exists());
	}

	@Test
	void synchroniseMirrorsNewerSourceKeepingItsDate() throws Exception
	{
		File out = new File(ROOT, "sy_out/s1.txt");
		assertTrue(waitFor(out::exists));
		assertEquals(new File(ROOT, "sy_in/s1.txt").lastModified(), out.lastModified());
		File src = file("sy_in/s1.txt", "v2", 0);
		assertTrue(waitFor(() -> out.lastModified() == src.lastModified()));
		assertEquals("v2", Files.readString(out.toPath()));
		assertTrue(src.exists());
	}

	@Test
	void purgeThreadAndFilePurgeRemoveOnlyFilesPastRetention() throws Exception
	{
		assertTrue(waitFor(() -> !new File(ROOT, "pu_in/old.txt").exists() && !new File(ROOT, "fp/old.log").exists()));
		assertTrue(new File(ROOT, "pu_in/new.txt").exists());
		assertTrue(new File(ROOT, "fp/old.keep").exists() && new File(ROOT, "fp/new.log").exists());
	}

	@Test
	void cronScheduleRunsThroughTheJobScheduler() throws Exception
	{
		assertTrue(waitFor(() -> new File(ROOT, "c_out/cr.txt").exists()));
		assertFalse(new File(ROOT, "cr_in/cr.txt").exists());
	}
}
