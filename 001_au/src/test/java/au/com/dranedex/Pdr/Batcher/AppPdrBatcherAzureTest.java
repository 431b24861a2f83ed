package au.com.dranedex.Pdr.Batcher;

import static au.com.dranedex.Pdr.Batcher.CloudStoreTestSupport.*;
import static au.com.dranedex.Pdr.Batcher.TestProgram.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.URL;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;

import org.junit.jupiter.api.Test;

/**
 * Runs pdrBatcher with AZURE threads against azurite over TLS: LOCAL to AZURE and AZURE to LOCAL with SharedKey,
 * an upload with a wrong key that azurite refuses, and a listing longer than one page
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
		freshFolders(ROOT, "in", "out", "badin", "holding", "azurite", "page");
		Process azurite = startNpmStore("azurite-blob", port, new File(ROOT, "azurite.log"), "--blobHost", "127.0.0.1", "--blobPort", Integer.toString(port),
			"--location", ROOT + "/azurite", "--cert", CERT.getPath(), "--key", TLS_KEY.getPath(), "--disableTelemetry", "--silent");
		try
		{
			createContainer("https://devstoreaccount1.localhost:" + port);
			assertMovesBothWaysAndRefuses(ROOT, "pdrBatcherAzureTest.properties", port, "EMPTY 1.csv", "", "AZURE", "azure", "pdrcontainer/inbound");
			assertListsPastOnePage(ROOT, "AZURE", "azure", "pdrcontainer/inbound", 5001);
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
