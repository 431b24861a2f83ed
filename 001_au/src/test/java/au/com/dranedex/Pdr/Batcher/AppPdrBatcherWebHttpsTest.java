/*
 * Makes an RSA key pair with keytool, has this JVM's HttpsURLConnection trust that certificate,
 * starts pdrBatcher over https, then checks that the right key gets 200, a wrong key gets 403 and
 * plain http on that port fails.
 */
package au.com.dranedex.Pdr.Batcher;

import static au.com.dranedex.Pdr.Batcher.TestProgram.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.Test;

import au.com.dranedex.Util.WebHttpResponse;

/**
 * Starts pdrBatcher serving its web API over HTTPS from a PKCS12 keystore made here with keytool
 */
class AppPdrBatcherWebHttpsTest
{
	@Test
	void httpsServesSignedRequests() throws Exception
	{
		File root = new File("target/it-web-https");
		File keystore = new File(root, "keystore.p12");
		freshFolders(root, "in", "out", "holding");
		// The SAN for localhost lets hostname checks pass, because the client connects to
		// localhost.
		assertEquals(0, run(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", keystore.getPath(),
				"-storetype", "PKCS12", "-storepass", "changeit", "-keypass", "changeit", "-alias", "pdr", "-keyalg", "RSA",
				"-dname", "CN=localhost", "-ext", "san=dns:localhost", "-validity", "2").exit());

		// the client trusts the server's own certificate
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(keystore))
		{
			ks.load(in, "changeit".toCharArray());
		}
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(ks);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(null, tmf.getTrustManagers(), null);
		// This applies to every HttpsURLConnection opened later in this JVM.
		HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());

		startWeb("pdrBatcherWebHttpsTest.properties", "https");
		try
		{
			WebHttpResponse r = get("/api/app/threads", "https-test-key");
			assertEquals(200, r.ReturnCode, r.Body);
			assertTrue(r.Body.contains("\"Mode\": \"API\""), r.Body);
			assertEquals(403, get("/api/app/threads", "wrong").ReturnCode);
			// A plain http request to the TLS port must throw; any exception passes.
			assertThrows(Exception.class, () -> new URL("http://localhost:" + port + "/api/app/about").openConnection().getInputStream().read());
		}
		finally
		{
			// Stopping in finally keeps a failed assertion from leaving the program running.
			stop();
		}
	}
}
