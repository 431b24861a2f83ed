/*
 * Console entry point for the batcher. It initialises the shared application manager from the
 * batcher's properties file with the web server and distributed messaging enabled, configures the
 * data source factory from the same file, then builds the batcher and registers it for shutdown.
 * If the constructor throws, the JVM exits with status -1. stop is the matching entry point that
 * shuts the manager down.
 */
package au.com.dranedex.Pdr.Batcher;

import au.com.dranedex.Pdr.Batcher.Transport.pdrDataSourceFactory;
import au.com.dranedex.Util.ApplicationManager;
import au.com.dranedex.Util.Util;
import au.com.dranedex.Util.Util_Logger;
import au.com.dranedex.Util.threadMonitor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppPdrBatcher
{
	private static Logger logger = LoggerFactory.getLogger(AppPdrBatcher.class);

	public static void main(final String[] args) throws Exception
	{
		ApplicationManager am = ApplicationManager.getInstance();
		am.init(pdrBatcher.PROPERTIES_FILE,
			    "pdrBatcher",
				"7.5.0",
				AppPdrBatcher.class,
				am.
				buildStartOptions(). 
				startWebServer().
				startDistributedMessaging());
		// The data source configuration is set from the properties file before the batcher is
		// constructed.
		pdrDataSourceFactory.setConfiguration(Util.getPropertiesObject(pdrBatcher.PROPERTIES_FILE));
		pdrBatcher b = null;
		try
		{ b = new pdrBatcher(); }
		catch(Exception ex)
		{
			Util_Logger.errorNoRaise(logger, "Error starting pdrBatcher: " + ex.getMessage());
			Util_Logger.info(logger, "Startup of pdrBatcher aborted");
			System.exit(-1);
		}
		am.registerWithShutdown(b);
		// The thread monitor checks threads only after the batcher has been registered.
		threadMonitor.getInstance().checkThreads();
	}
	public static void stop(final String[] args) throws Exception
	{ ApplicationManager.getInstance().shutdown(); }
}
