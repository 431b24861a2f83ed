package au.com.dranedex.Pdr.Batcher;

import static au.com.dranedex.Pdr.Batcher.TestProgram.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;

/**
 * The stop entry for service wrappers shuts down a pdrBatcher started through AppPdrBatcher.main
 */
class AppPdrBatcherStopTest
{
	@Test
	void stopEndsMainAndItsThreads() throws Exception
	{
		freshFolders(new File("target/it-stop"), "in", "out", "holding");
		start("pdrBatcherStopTest.properties");

		AppPdrBatcher.stop(new String[0]);
		main.join(10000);
		assertFalse(main.isAlive());
		assertThreadsEnd("CONSUMER_1");
	}
}
