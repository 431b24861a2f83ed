/*
 * Runs two archive round trips in a temporary folder. A 7z archive written with Apache Commons
 * Compress is unpacked by ZipUtilities.unzip and compared byte for byte. Two text files zipped
 * together with gzip by ZipUtilities.zip must read back as one joined stream. Separately,
 * FileLockWrapper lock files taken as persistent must survive release, while non-persistent ones
 * are deleted.
 */
package au.com.dranedex.Util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.commons.compress.archivers.sevenz.SevenZMethod;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Archive handling of ZipUtilities and the lock files of FileLockWrapper
 */
class ArchiveAndLockFileTest
{
	@TempDir
	File tmp;

	@Test
	void sevenZipEntriesAreReadWholeAndGzipKeepsEveryMember() throws Exception
	{
		// 17 characters repeated 20000 times gives 340,000 bytes, so the comparison shows the
		// whole entry was read, not just its first buffer.
		byte[] data = "0123456789abcdef\n".repeat(20000).getBytes();
		File sevenZ = new File(tmp, "big.7z");
		try (SevenZOutputFile out = new SevenZOutputFile(sevenZ))
		{
			out.setContentCompression(SevenZMethod.DEFLATE);
			File src = new File(tmp, "big.csv");
			Files.write(src.toPath(), data);
			out.putArchiveEntry(out.createArchiveEntry(src, "big.csv"));
			out.write(data);
			out.closeArchiveEntry();
		}
		File dest = new File(tmp, "out");
		dest.mkdirs();
		List<String> files = ZipUtilities.unzip(sevenZ.getPath(), true, dest.getPath());
		assertArrayEquals(data, Files.readAllBytes(new File(files.get(0)).toPath()));

		Files.writeString(new File(tmp, "a.txt").toPath(), "first\n");
		Files.writeString(new File(tmp, "b.txt").toPath(), "second\n");
		File gz = new File(tmp, "ab.gz");
		ZipUtilities.zip(gz.getPath(), List.of(tmp + "/a.txt", tmp + "/b.txt"), false, true);
		try (GZIPInputStream in = new GZIPInputStream(new FileInputStream(gz)))
		{
			// GZIPInputStream reads concatenated members one after another, so both texts appear
			// only if zip wrote a member for each file.
			assertEquals("first\nsecond\n", new String(in.readAllBytes()));
		}
	}

	@Test
	void persistentLockFilesOutliveTheirRelease() throws Exception
	{
		String kept = tmp + "/cache_state.txt", dropped = tmp + "/instance.lock";
		FileLockWrapper persistent = new FileLockWrapper(), instance = new FileLockWrapper();
		// The second argument marks the lock file as persistent; both locks must be taken for the
		// release checks below to mean anything.
		assertTrue(persistent.setFileLock(kept, true) && instance.setFileLock(dropped, false));
		persistent.updateLockFile("state");
		persistent.releaseFileLock();
		instance.releaseFileLock();
		assertEquals("state", Files.readString(new File(kept).toPath()));
		assertFalse(new File(dropped).exists());
	}
}
