package au.com.dranedex.Pdr.Batcher;

import static au.com.dranedex.Pdr.Batcher.CloudStoreTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;

import org.junit.jupiter.api.Test;

import au.com.dranedex.Pdr.Batcher.Transport.pdrDataSourceFactory;

/**
 * Runs pdrBatcher with AZURE threads against azurite over TLS: LOCAL to AZURE and AZURE to LOCAL with SharedKey,
 * and an upload with a wrong key that azurite refuses
 */
class AppPdrBatcherAzureTest
{
	private static final File ROOT = new File("target/it-azure");
	private static final String KEY = "Eby8vdM02xNOcqFlqUwJPLlmEtlCDXJ1OUzFT50uSRZ6IFsuFq2UVErCz4I6tq/K1SZFPTOtr/KBHBeksoGMGw==";

	@Test
	void movesFilesThroughAzureBothWaysAndRefusesWrongKey() throws Exception
	{
		trustTls("devstoreaccount1.localhost");
		int port = freePort();
		freshFolders(ROOT, "in", "out", "badin", "holding", "azurite");
		Process azurite = startNpmStore("azurite-blob", port, new File(ROOT, "azurite.log"), "--blobHost", "127.0.0.1", "--blobPort", Integer.toString(port),
			"--location", ROOT + "/azurite", "--cert", CERT.getPath(), "--key", TLS_KEY.getPath(), "--disableTelemetry", "--silent");
		try
		{
			createContainer("https://devstoreaccount1.localhost:" + port);
			File in = new File(ROOT, "in/NEM_A.csv");
			Files.writeString(in.toPath(), "C,NEMP.WORLD,A\n");
			Files.writeString(new File(ROOT, "in/EMPTY.csv").toPath(), "");
			File refused = new File(ROOT, "badin/NEM_BAD.csv");
			Files.writeString(refused.toPath(), "C,NEMP.WORLD,BAD\n");
			File outA = new File(ROOT, "out/NEM_A.csv"), outEmpty = new File(ROOT, "out/EMPTY.csv");

			runPdrBatcher("pdrBatcherAzureTest.properties", port,
				() -> outA.exists() && outEmpty.exists() && new File(ROOT, "in").list().length == 0);

			assertMovedToday(outA, "C,NEMP.WORLD,A\n");
			assertMovedToday(outEmpty, "");
			assertTrue(refused.exists());
			assertFalse(new File(ROOT, "out/NEM_BAD.csv").exists());
			assertTrue(pdrDataSourceFactory.getInstance().getFactory("AZURE").getConnection("azure").listFiles("pdrcontainer/inbound", "*").isEmpty());
		}
		finally
		{
			azurite.destroy();
			azurite.waitFor();
		}
	}

	private static void createContainer(String url) throws Exception
	{
		String date = DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC));
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(Base64.getDecoder().decode(KEY), "HmacSHA256"));
		String signed = "PUT\n\n\n\n\n\n\n\n\n\n\n\nx-ms-date:" + date + "\nx-ms-version:2018-03-28\n/devstoreaccount1/pdrcontainer\nrestype:container";
		HttpsURLConnection c = (HttpsURLConnection) new URL(url + "/pdrcontainer?restype=container").openConnection();
		c.setRequestMethod("PUT");
		c.setDoOutput(true);
		c.setRequestProperty("x-ms-date", date);
		c.setRequestProperty("x-ms-version", "2018-03-28");
		c.setRequestProperty("Authorization", "SharedKey devstoreaccount1:" + Base64.getEncoder().encodeToString(mac.doFinal(signed.getBytes())));
		c.getOutputStream().close();
		assertEquals(201, c.getResponseCode());
	}
}
