package au.com.dranedex.Pdr.Batcher;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import au.com.dranedex.Util.ApplicationException;
import au.com.dranedex.Util.ApplicationManager;

/**
 * Starts pdrBatcher through AppPdrBatcher.main with a LOCAL to LOCAL consumer thread
 */
class AppPdrBatcherLocalTest
{
	private static final File ROOT = new File("target/it-local");

	@Test
	void movesFilesLocalToLocalRefusesSecondInstanceAndStops() throws Exception
	{
		System.setProperty("config", "pdrBatcherLocalTest.properties");
		for (String d : new String[] { "in", "out", "holding" })
			new File(ROOT, d).mkdirs();
		File in = new File(ROOT, "in/NEM_DATA.csv");
		Files.writeString(in.toPath(), "C,NEMP.WORLD,DATA\nD,1,2\n");
		File partial = new File(ROOT, "in/partial.tmp");
		Files.writeString(partial.toPath(), "still being written");
		File out = new File(ROOT, "out/NEM_DATA.csv");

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

		for (int i = 0; i < 100 && (ApplicationManager.getInstance().getApplication() == null || !out.exists() || in.exists()); i++)
			Thread.sleep(200);
		assertEquals("C,NEMP.WORLD,DATA\nD,1,2\n", Files.readString(out.toPath()));
		assertFalse(in.exists());
		assertTrue(partial.exists());

		assertThrows(ApplicationException.class, pdrBatcher::new);

		ApplicationManager.getInstance().shutdown();
		main.join(10000);
		assertFalse(main.isAlive());
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().equals("CONSUMER_1"))
				t.join(10000);
		assertTrue(Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("CONSUMER_1")));
		String[] held = new File(ROOT, "holding").list();
		assertArrayEquals(new String[] { "pdrBatcher.lock" }, held);
	}
}
