package au.com.dranedex.Pdr.Batcher;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;

import au.com.dranedex.Util.ApplicationManager;

/**
 * The stop entry for service wrappers shuts down a pdrBatcher started through AppPdrBatcher.main
 */
class AppPdrBatcherStopTest
{
	@Test
	void stopEndsMainAndItsThreads() throws Exception
	{
		System.setProperty("config", "pdrBatcherStopTest.properties");
		for (String d : new String[] { "in", "out", "holding" })
			new File("target/it-stop", d).mkdirs();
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
		main.start();
		for (int i = 0; i < 100 && ApplicationManager.getInstance().getApplication() == null; i++)
			Thread.sleep(200);

		AppPdrBatcher.stop(new String[0]);
		main.join(10000);
		assertFalse(main.isAlive());
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().equals("CONSUMER_1"))
				t.join(10000);
		assertTrue(Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("CONSUMER_1")));
	}
}
