package au.com.dranedex.Pdr.Batcher;

import static au.com.dranedex.Pdr.Batcher.TestProgram.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import au.com.dranedex.Pdr.Batcher.Processor.pdrBatcherHandlerManager;

/**
 * Starts pdrBatcher through AppPdrBatcher.main with a monitored PRIMARY thread and a BACKUP thread
 * (pdrBatcherFailoverTest.properties)
 */
class AppPdrBatcherFailoverTest
{
	private static final File ROOT = new File("target/it-failover");

	@Test
	void backupDeliversAfterPrimaryInactivityUntilPrimaryWorksAgain() throws Exception
	{
		freshFolders(ROOT, "p_in", "b_in", "out", "holding");
		File heartbeat = new File(ROOT, "heartbeat");
		Files.writeString(new File(ROOT, "b_in/b1.txt").toPath(), "b1");

		start("pdrBatcherFailoverTest.properties");
		assertTrue(waitFor(() -> new File(ROOT, "out/b1.txt").exists()));
		assertFalse(heartbeat.exists());
		assertTrue(pdrBatcherHandlerManager.getInstance().getHandler(2).getIsActive());

		Files.writeString(new File(ROOT, "p_in/p1.txt").toPath(), "p1");
		assertTrue(waitFor(heartbeat::exists));
		assertTrue(new File(ROOT, "out/p1.txt").exists());
		assertFalse(pdrBatcherHandlerManager.getInstance().getHandler(2).getIsActive());
		stop();
	}
}
