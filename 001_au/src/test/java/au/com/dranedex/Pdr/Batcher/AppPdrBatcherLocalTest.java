package au.com.dranedex.Pdr.Batcher;

import static au.com.dranedex.Pdr.Batcher.TestProgram.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import au.com.dranedex.Util.ApplicationException;

/**
 * Starts pdrBatcher through AppPdrBatcher.main with a LOCAL to LOCAL consumer thread
 */
class AppPdrBatcherLocalTest
{
	private static final File ROOT = new File("target/it-local");

	@Test
	void movesFilesLocalToLocalRefusesSecondInstanceAndStops() throws Exception
	{
		freshFolders(ROOT, "in", "out", "holding");
		File in = new File(ROOT, "in/NEM_DATA.csv");
		Files.writeString(in.toPath(), "C,NEMP.WORLD,DATA\nD,1,2\n");
		File partial = new File(ROOT, "in/partial.tmp");
		Files.writeString(partial.toPath(), "still being written");
		File out = new File(ROOT, "out/NEM_DATA.csv");

		start("pdrBatcherLocalTest.properties");
		waitFor(() -> out.exists() && !in.exists());
		assertEquals("C,NEMP.WORLD,DATA\nD,1,2\n", Files.readString(out.toPath()));
		assertFalse(in.exists());
		assertTrue(partial.exists());

		assertThrows(ApplicationException.class, pdrBatcher::new);

		stop();
		assertFalse(main.isAlive());
		assertThreadsEnd("CONSUMER_1");
		String[] held = new File(ROOT, "holding").list();
		assertArrayEquals(new String[] { "pdrBatcher.lock" }, held);
	}
}
