package au.com.dranedex.Util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import au.com.dranedex.Pdr.Batcher.AppPdrBatcher;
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
		int port;
		try (ServerSocket s = new ServerSocket(0))
		{
			port = s.getLocalPort();
		}
		CloudSecretsStandIn.main(new String[] { "-port", Integer.toString(port), "-apikey", "test-api-key",
			"in-dir=" + ROOT + "/in", "out_dir=" + ROOT + "/out", "pdr/batcher={\"holding_dir\":\"" + ROOT + "/holding\"}" });
		System.setProperty("stand_in", "http://127.0.0.1:" + port);
		System.setProperty("config", "pdrVaultTest.properties");
		for (String d : new String[] { "in", "out", "holding" })
			new File(ROOT, d).mkdirs();
		File in = new File(ROOT, "in/NEM_DATA.csv");
		Files.writeString(in.toPath(), "C,NEMP.WORLD\n");
		File partial = new File(ROOT, "in/partial.tmp");
		Files.writeString(partial.toPath(), "still being written");
		File out = new File(ROOT, "out/NEM_DATA.csv");
		out.delete();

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
		for (int i = 0; i < 100 && (!out.exists() || in.exists()); i++)
			Thread.sleep(200);
		assertEquals("C,NEMP.WORLD\n", Files.readString(out.toPath()));
		assertTrue(partial.exists());
		assertTrue(new File(ROOT, "holding/pdrBatcher.lock").exists());

		ApplicationDataVaultManager vaults = ApplicationDataVaultManager.getInstance();
		for (String unknown : new String[] { "file:missing", "azure:missing", "google:missing", "aws:missing", "nosuchvault:exclude", "exclude" })
			assertNull(vaults.getValue(unknown), unknown);
		ApplicationManager.getInstance().shutdown();
	}
}
