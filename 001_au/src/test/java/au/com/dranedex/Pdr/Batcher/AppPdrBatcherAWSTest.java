package au.com.dranedex.Pdr.Batcher;

import static au.com.dranedex.Pdr.Batcher.CloudStoreTestSupport.*;
import static au.com.dranedex.Pdr.Batcher.TestProgram.*;

import java.io.File;

import org.junit.jupiter.api.Test;

/**
 * Runs pdrBatcher with AWS threads against s3rver over TLS (its host set by batcher_s3_host): LOCAL to AWS and AWS
 * to LOCAL, an upload with an access key s3rver does not know, and a listing longer than one page
 */
class AppPdrBatcherAWSTest
{
	private static final File ROOT = new File("target/it-aws");

	@Test
	void movesFilesThroughS3BothWaysAndRefusesWrongKey() throws Exception
	{
		trustTls("pdrbucket.s3.localhost");
		freshFolders(ROOT, "in", "out", "badin", "holding", "s3rver", "page");
		int port = freePort();
		Process s3rver = startNpmStore("s3rver", port, new File(ROOT, "s3rver.log"), "-d", ROOT + "/s3rver", "-a", "127.0.0.1", "-p", Integer.toString(port),
			"--cert", CERT.getPath(), "--key", TLS_KEY.getPath(), "--service-endpoint", "localhost", "--configure-bucket", "pdrbucket");
		try
		{
			assertMovesBothWaysAndRefuses(ROOT, "pdrBatcherAWSTest.properties", port, "NEM B.csv", "C,NEMP.WORLD,B\n", "AWS", "s3", "pdrbucket/inbound");
			assertListsPastOnePage(ROOT, "AWS", "s3", "pdrbucket/inbound", 1001);
		}
		finally
		{
			s3rver.destroy();
			s3rver.waitFor();
		}
	}
}
