package au.com.dranedex.Pdr.Batcher;

import static au.com.dranedex.Pdr.Batcher.CloudStoreTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import org.junit.jupiter.api.Test;

import au.com.dranedex.Pdr.Batcher.Transport.pdrDataSourceFactory;
import stubs.google.GoogleStorageServer;

/**
 * Runs pdrBatcher with GOOGLE threads against the Google storage stand-in over TLS (token URL set by
 * batcher_gcs_token_url): LOCAL to GOOGLE and GOOGLE to LOCAL, and an upload signed with a key the account does not have
 */
class AppPdrBatcherGoogleTest
{
	private static final File ROOT = new File("target/it-google");
	private static final String EMAIL = "pdr-batcher@pdr-test.iam.gserviceaccount.com";

	@Test
	void movesFilesThroughGoogleBothWaysAndRefusesWrongKey() throws Exception
	{
		trustTls();
		freshFolders(ROOT, "in", "out", "badin", "holding");
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair account = generator.generateKeyPair();
		writeKeyFile(new File(ROOT, "key.json"), account);
		writeKeyFile(new File(ROOT, "wrong-key.json"), generator.generateKeyPair());
		GoogleStorageServer google = new GoogleStorageServer(0, CERT.getPath(), TLS_KEY.getPath(), EMAIL, account.getPublic());
		try
		{
			Files.writeString(new File(ROOT, "in/NEM_A.csv").toPath(), "C,NEMP.WORLD,A\n");
			Files.writeString(new File(ROOT, "in/NEM_B.csv").toPath(), "C,NEMP.WORLD,B\n");
			File refused = new File(ROOT, "badin/NEM_BAD.csv");
			Files.writeString(refused.toPath(), "C,NEMP.WORLD,BAD\n");
			File outA = new File(ROOT, "out/NEM_A.csv"), outB = new File(ROOT, "out/NEM_B.csv");

			runPdrBatcher("pdrBatcherGoogleTest.properties", google.getPort(), () -> outA.exists() && outB.exists() && new File(ROOT, "in").list().length == 0);

			assertMovedToday(outA, "C,NEMP.WORLD,A\n");
			assertMovedToday(outB, "C,NEMP.WORLD,B\n");
			assertTrue(refused.exists());
			assertFalse(new File(ROOT, "out/NEM_BAD.csv").exists());
			assertTrue(pdrDataSourceFactory.getInstance().getFactory("GOOGLE").getConnection("gcs").listFiles("pdrbucket/inbound", "*").isEmpty());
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
