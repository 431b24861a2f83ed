package au.com.dranedex.Pdr.Batcher;

import static au.com.dranedex.Pdr.Batcher.CloudStoreTestSupport.*;
import static au.com.dranedex.Pdr.Batcher.TestProgram.*;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import org.junit.jupiter.api.Test;

import stubs.google.GoogleStorageServer;

/**
 * Runs pdrBatcher with GOOGLE threads against the Google storage stand-in over TLS (token URL set by
 * batcher_gcs_token_url): LOCAL to GOOGLE and GOOGLE to LOCAL, an upload signed with a key the account does not have,
 * and a listing longer than one page
 */
class AppPdrBatcherGoogleTest
{
	private static final File ROOT = new File("target/it-google");
	private static final String EMAIL = "pdr-batcher@pdr-test.iam.gserviceaccount.com";

	@Test
	void movesFilesThroughGoogleBothWaysAndRefusesWrongKey() throws Exception
	{
		trustTls();
		freshFolders(ROOT, "in", "out", "badin", "holding", "page");
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair account = generator.generateKeyPair();
		writeKeyFile(new File(ROOT, "key.json"), account);
		writeKeyFile(new File(ROOT, "wrong-key.json"), generator.generateKeyPair());
		GoogleStorageServer google = new GoogleStorageServer(0, CERT.getPath(), TLS_KEY.getPath(), EMAIL, account.getPublic());
		try
		{
			assertMovesBothWaysAndRefuses(ROOT, "pdrBatcherGoogleTest.properties", google.getPort(), "NEM_B.csv", "C,NEMP.WORLD,B\n", "GOOGLE", "gcs",
				"pdrbucket/inbound");
			assertListsPastOnePage(ROOT, "GOOGLE", "gcs", "pdrbucket/inbound", 1001);
		}
		finally
		{
			google.stop();
		}
	}

	private static void writeKeyFile(File file, KeyPair key) throws Exception
	{
		String pem = "-----BEGIN PRIVATE KEY-----\\n" + Base64.getEncoder().encodeToString(key.getPrivate().getEncoded()) + "\\n-----END PRIVATE KEY-----\\n";
		Files.writeString(file.toPath(), "{\"type\":\"service_account\",\"private_key_id\":\"" + file.getName() + "\",\"private_key\":\"" + pem
			+ "\",\"client_email\":\"" + EMAIL + "\"}");
	}
}
