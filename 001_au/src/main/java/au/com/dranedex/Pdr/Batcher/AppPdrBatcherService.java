/*
 * Service-wrapper entry point for the batcher. It runs the same start-up as the console entry, but
 * registers the batcher with register rather than registerWithShutdown. It then starts the thread
 * monitor on its own thread named "thread_check" and polls the inherited shutdown flag. When the
 * flag is set, the manager is shut down and 0 is returned; any exception is wrapped in a
 * ServiceException.
 */
package au.com.dranedex.Pdr.Batcher;

import au.com.dranedex.Pdr.Batcher.Transport.pdrDataSourceFactory;
import au.com.dranedex.Util.ApplicationManager;
import au.com.dranedex.Util.Util;
import au.com.dranedex.Util.Util_Logger;
import au.com.dranedex.Util.threadMonitor;

import org.boris.winrun4j.AbstractService;
import org.boris.winrun4j.ServiceException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppPdrBatcherService extends AbstractService
{
	private static Logger logger = LoggerFactory.getLogger(AppPdrBatcherService.class);

	public int serviceMain(String[] args) throws ServiceException
	{
		try
		{
			ApplicationManager am = ApplicationManager.getInstance();
			am.init(pdrBatcher.PROPERTIES_FILE,
				    "pdrBatcher",
					"7.5.0",
					AppPdrBatcherService.class,
					am.
					buildStartOptions(). 
					startWebServer().
					startDistributedMessaging());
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
			am.register(b);
			threadMonitor t   = threadMonitor.getInstance();
			Thread threadBackground = new Thread( t );
			// As a non-daemon thread, the monitor keeps the JVM alive on its own, separate from
			// this polling loop.
			threadBackground.setDaemon( false );
			threadBackground.setName( "thread_check" );
			threadBackground.start();

			// The inherited shutdown flag is checked once a second, and interruptions of the sleep
			// are ignored.
			while (!shutdown)
			{
				try
				{ Thread.sleep( 1000 ); }
				catch (InterruptedException e)
				{ }		
			}
			am.shutdown();
		} 
		catch (Exception e)
		{ throw new ServiceException( e ); }
		return 0;
	}
}
