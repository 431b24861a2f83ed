/*
 * Command-line client that asks a running batcher to execute one thread. It parses options, fills
 * in host, port and API key from defaults or configuration, then POSTs
 * "action=execute&thread_id=N" to the app control endpoint over plain HTTP. The process exits with
 * 0 when the server answers 200 and with 1 on any failure.
 */
package au.com.dranedex.Pdr.Batcher;

import au.com.dranedex.Util.Util;
import au.com.dranedex.Util.Util_Logger;
import au.com.dranedex.Util.WebClient;
import au.com.dranedex.Util.WebContent;
import au.com.dranedex.Util.WebHttpResponse;

import java.net.URL;
import java.util.Properties;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppPdrBatcherAPIExecuteThread
{
	private static Logger logger = LoggerFactory.getLogger(AppPdrBatcherAPIExecuteThread.class);

	public static void main(final String[] args) throws Exception
	{
		int exitCode = 0;
		try
		{
			Options options         = new Options();
			// Only the thread option is required. Host falls back to localhost, port to
			// web_server_port in the configuration file, and the API key to the hash entry in
			// pdr_key.properties.
			options.addRequiredOption("t", "thread", true, "Thread ID to execute");
			options.addOption("c", "configuration", true, "The properties configuration file");
			options.addOption("h", "host", true, "The host on which the applications is running");
			options.addOption("p", "port", true, "The port on which the applications web services are exposed");
			options.addOption("a", "api", true, "The aPI key to access the applications web services");
			CommandLineParser  parser= new DefaultParser();
			CommandLine line         = null;
			try
			{ line = parser.parse(options, args); }
			catch(Exception ex)
			{
				// A parse error prints the message and usage text, then exits with 1.
				System.out.println(ex.getMessage());
				(new HelpFormatter()).printHelp("AppPdrBatcherAPIExecuteThread", options);
				System.exit(1);
			}
			String threadId = line.getOptionValue("thread");
			if(!Util.isInteger(threadId))
			{ throw new Exception("Thread ID Parameter must be an integer"); }
			Properties props = new Properties();
			String fileName = line.getOptionValue("configuration", pdrBatcher.PROPERTIES_FILE);
			if(!Util.isBlank(fileName))
			{
				// An unreadable configuration file is ignored and props stays empty, so the port
				// must then come from -p.
				try
				{ props = Util.getPropertiesObject(fileName); }
				catch(Exception e){}
			}
			String host = line.getOptionValue("host", "localhost");
			if(Util.isBlank(host))
			{ throw new Exception("Host is not defined"); }
			String port = line.getOptionValue("port", Util.getProperty(props, "web_server_port", null));
			if(Util.isBlank(port))
			{ throw new Exception("Port is not defined"); }
			if(!Util.isInteger(port))
			{ throw new Exception("Port parameter must be an integer"); }
			String hash = null;
			// A missing key file is likewise ignored, so the key must then come from -a.
			try
			{ hash = Util.getProperty("pdr_key.properties", "hash", null); }
			catch(Exception e){}
			String apiKey    = line.getOptionValue("api", hash);
			if(Util.isBlank(apiKey))
			{ throw new Exception("API key is not defined"); }
			// Proxy and timeout settings are all left null when the client is built.
			String proxyHost       = null;
			Integer proxyPort      = null;
			Integer connectTimeout = null;
			Integer readTimeout    = null;
			StringBuilder urlBuff  = new StringBuilder();
			urlBuff.append("http://");
			urlBuff.append(host);
			urlBuff.append(":");
			urlBuff.append(port);
			urlBuff.append("/api/app/control");
			String params          = "action=execute&thread_id=" + threadId;
			WebClient client       = new WebClient(proxyHost,proxyPort,connectTimeout,readTimeout);
			WebHttpResponse resp   = client.doPost(new URL(urlBuff.toString()), apiKey, WebContent.MediaType.TEXT_PLAIN, params);
			// Any status other than 200 throws with the response body as the message, which the
			// catch below logs.
			if(resp.ReturnCode != 200)
			{ throw new Exception(resp.Body); }
			// Here exitCode 1 marks success, and the exit call maps it to status 0. Traced:
			// success sets exitCode 1 and exits 0; any exception leaves exitCode 0 and exits 1.
			exitCode = 1;
			Util_Logger.info(logger, resp.Body);
		}
		catch(Exception e)
		{ Util_Logger.errorNoRaise(logger, "Error calling batcher thread execution API: " + e.getMessage(), e); }
		System.exit((exitCode != 0 ? 0 : 1));
	}
}
