/*
 * Launches CloudSecretsStandIn on a free port with an API key and three secrets, then puts its URL
 * in the stand_in system property. The program is started from pdrVaultTest.properties. The test
 * waits until the CSV has moved from in to out, then checks that the .tmp file was left alone and
 * that the holding folder holds the lock. Last, it asks ApplicationDataVaultManager for names no
 * vault knows.
 */
package au.com.dranedex.Util;

import static au.com.dranedex.Pdr.Batcher.TestProgram.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import stubs.CloudSecretsStandIn;

/**
 * Starts pdrBatcher with its folders and mask read through ${vault:...} from each data vault provider,
 * the cloud ones served by the stand-in on a free port
 */
class DataVaultTest
{
	private static final File ROOT = new File("target/it-vault");

	@Test
	void programReadsItsSettingsFromEachVaultAndRefusesUnknownSecrets() throws Exception
	{
		int port = freePort();
		CloudSecretsStandIn.main(new String[] { "-port", Integer.toString(port), "-apikey", "test-api-key",
			"in-dir=" + ROOT + "/in", "out_dir=" + ROOT + "/out", "pdr/batcher={\"holding_dir\":\"" + ROOT + "/holding\"}" });
		System.setProperty("stand_in", "http://127.0.0.1:" + port);
		freshFolders(ROOT, "in", "out", "holding");
		File in = new File(ROOT, "in/NEM_DATA.csv");
		Files.writeString(in.toPath(), "C,NEMP.WORLD\n");
		File partial = new File(ROOT, "in/partial.tmp");
		Files.writeString(partial.toPath(), "still being written");
		File out = new File(ROOT, "out/NEM_DATA.csv");

		start("pdrVaultTest.properties");
		// The result of waitFor is not asserted; the content check below fails instead if the move
		// never happened.
		waitFor(() -> out.exists() && !in.exists());
		assertEquals("C,NEMP.WORLD\n", Files.readString(out.toPath()));
		assertTrue(partial.exists());
		assertTrue(new File(ROOT, "holding/pdrBatcher.lock").exists());

		ApplicationDataVaultManager vaults = ApplicationDataVaultManager.getInstance();
		// Each provider prefix with an unknown key, an unknown prefix and a bare name must all
		// give null.
		for (String unknown : new String[] { "file:missing", "azure:missing", "google:missing", "aws:missing", "nosuchvault:exclude", "exclude" })
			assertNull(vaults.getValue(unknown), unknown);
		stop();
	}
}
