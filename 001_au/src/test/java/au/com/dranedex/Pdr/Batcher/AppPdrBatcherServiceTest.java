package au.com.dranedex.Pdr.Batcher;

import static au.com.dranedex.Pdr.Batcher.TestProgram.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.boris.winrun4j.AbstractService;
import org.boris.winrun4j.ServiceLauncher;
import org.junit.jupiter.api.Test;

/**
 * Runs pdrBatcher as a Windows service: serviceMain moves a file LOCAL to LOCAL until the stop request; a second
 * service's start is aborted
 */
class AppPdrBatcherServiceTest
{
	private static final File ROOT = new File("target/it-service");

	@Test
	void serviceMovesFilesAndStopsOnStopRequest() throws Exception
	{
		System.setProperty("config", "pdrBatcherServiceTest.properties");
		freshFolders(ROOT, "in", "out", "holding");
		File in = new File(ROOT, "in/NEM_DATA.csv");
		Files.writeString(in.toPath(), "C,NEMP.WORLD\n");
		File out = new File(ROOT, "out/NEM_DATA.csv");

		AppPdrBatcherService service = new AppPdrBatcherService();
		CompletableFuture<Integer> result = CompletableFuture.supplyAsync(() ->
		{
			try
			{
				return service.serviceMain(new String[0]);
			}
			catch (Exception e)
			{
				throw new IllegalStateException(e);
			}
		});
		waitFor(() -> out.exists() && !in.exists());
		assertEquals("C,NEMP.WORLD\n", Files.readString(out.toPath()));
		assertFalse(in.exists());

		// a second service is refused its start, and the launcher ends with serviceMain's exit code
		Process second = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dconfig=pdrBatcherServiceTest.properties",
				"-cp", System.getProperty("java.class.path"), ServiceLauncher.class.getName(), AppPdrBatcherService.class.getName())
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		boolean ended = second.waitFor(60, TimeUnit.SECONDS);
		second.destroyForcibly();
		assertTrue(ended);
		assertEquals(255, second.exitValue());

		service.serviceRequest(AbstractService.SERVICE_CONTROL_STOP);
		assertEquals(0, result.get(10, TimeUnit.SECONDS));
		assertThreadsEnd("CONSUMER_1", "thread_check");
	}
}
