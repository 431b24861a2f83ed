/*
 * Starts a JDK HttpServer on a free local port that answers every path with status 500 and no
 * body. It then checks that WebClient.doGet returns that code, with the reason phrase as Body.
 */
package au.com.dranedex.Util;

import static org.junit.jupiter.api.Assertions.*;

import java.net.InetSocketAddress;
import java.net.URL;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

class WebClientTest
{
	@Test
	void errorReplyWithoutBodyGivesStatusAndMessage() throws Exception
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", x -> x.sendResponseHeaders(500, -1));
		server.start();
		try
		{
			WebHttpResponse r = new WebClient(5, 5).doGet(new URL("http://localhost:" + server.getAddress().getPort() + "/x"), null);
			assertEquals(500, r.ReturnCode);
			assertEquals("Internal Server Error", r.Body);
		}
		finally
		{
			server.stop(0);
		}
	}
}
