package au.com.dranedex.Pdr.Batcher;

import static au.com.dranedex.Pdr.Batcher.CloudStoreTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import au.com.dranedex.Pdr.Batcher.Transport.pdrDataSourceFactory;

/**
 * Runs pdrBatcher with AWS threads against s3rver over TLS (its host set by batcher_s3_host): LOCAL to AWS and AWS
 * to LOCAL, and an upload with an access key s3rver does not know
 */
class AppPdrBatcherAWSTest
{
	private static final File ROOT = new File("target/it-aws");

	@Test
	void movesFilesThroughS3BothWaysAndRefusesWrongKey() throws Exception
	{
		trustTls("pdrbucket.s3.localhost");
		freshFolders(ROOT, "in", "out", "badin", "holding", "s3rver");
		int port = freePort();
		Process s3rver = startNpmStore("s3rver", port, new File(ROOT, "s3rver.log"), "-d", ROOT + "/s3rver", "-a", "127.0.0.1", "-p", Integer.toString(port),
			"--cert", CERT.getPath(), "--key", TLS_KEY.getPath(), "--service-endpoint", "localhost", "--configure-bucket", "pdrbucket");
		try
		{
			Files.writeString(new File(ROOT, "in/NEM_A.csv").toPath(), "C,NEMP.WORLD,A\n");
			Files.writeString(new File(ROOT, "in/NEM_B.csv").toPath(), "C,NEMP.WORLD,B\n");
			File refused = new File(ROOT, "badin/NEM_BAD.csv");
			Files.writeString(refused.toPath(), "C,NEMP.WORLD,BAD\n");
			File outA = new File(ROOT, "out/NEM_A.csv"), outB = new File(ROOT, "out/NEM_B.csv");

			runPdrBatcher("pdrBatcherAWSTest.properties", port, () -> outA.exists() && outB.exists() && new File(ROOT, "in").list().length == 0);

			assertMovedToday(outA, "C,NEMP.WORLD,A\n");
			assertMovedToday(outB, "C,NEMP.WORLD,B\n");
			assertTrue(refused.exists());
			assertFalse(new File(ROOT, "out/NEM_BAD.csv").exists());
			assertTrue(pdrDataSourceFactory.getInstance().getFactory("AWS").getConnection("s3").listFiles("pdrbucket/inbound", "*").isEmpty());
		}
		finally
		{
			s3rver.destroy();
			s3rver.waitFor();
		}
	}
}
