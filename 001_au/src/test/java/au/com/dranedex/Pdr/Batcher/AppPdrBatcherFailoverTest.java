package au.com.dranedex.Pdr.Batcher;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;

import au.com.dranedex.Pdr.Batcher.Processor.pdrBatcherHandlerManager;
import au.com.dranedex.Util.ApplicationManager;

/**
 * Starts pdrBatcher through AppPdrBatcher.main with a monitored PRIMARY thread and a BACKUP thread
 * (pdrBatcherFailoverTest.properties)
 */
class AppPdrBatcherFailoverTest
{
	private static final File ROOT = new File("target/it-failover");

	private static void await(BooleanSupplier done) throws Exception
	{
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++)
			Thread.sleep(200);
		assertTrue(done.getAsBoolean());
	}

	@Test
	void backupDeliversAfterPrimaryInactivityUntilPrimaryWorksAgain() throws Exception
	{
		System.setProperty("config", "pdrBatcherFailoverTest.properties");
		for (String d : new String[] { "p_in", "b_in", "out", "holding" })
			new File(ROOT, d).mkdirs();
		File heartbeat = new File(ROOT, "heartbeat");
		for (String f : new String[] { "heartbeat", "out/b1.txt", "out/p1.txt" })
			new File(ROOT, f).delete();
		Files.writeString(new File(ROOT, "b_in/b1.txt").toPath(), "b1");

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

		await(() -> new File(ROOT, "out/b1.txt").exists());
		assertFalse(heartbeat.exists());
		assertTrue(pdrBatcherHandlerManager.getInstance().getHandler(2).getIsActive());

		Files.writeString(new File(ROOT, "p_in/p1.txt").toPath(), "p1");
		await(heartbeat::exists);
		assertTrue(new File(ROOT, "out/p1.txt").exists());
		assertFalse(pdrBatcherHandlerManager.getInstance().getHandler(2).getIsActive());
		ApplicationManager.getInstance().shutdown();
	}
}
