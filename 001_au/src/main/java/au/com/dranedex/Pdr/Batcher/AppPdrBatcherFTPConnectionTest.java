/*
 * Verifies every configured FTP data source. It optionally takes the properties file path as its
 * only argument and initialises the application manager without the web server or messaging, then
 * borrows and returns one connection per pool name. Each failure is logged and clears the overall
 * flag without stopping the loop. The process exits with 0 only if every pool connected.
 */
package au.com.dranedex.Pdr.Batcher;

import au.com.dranedex.Pdr.Batcher.Transport.pdrConnectionFactoryFtp;
import au.com.dranedex.Util.ApplicationManager;
import au.com.dranedex.Util.Util;
import au.com.dranedex.Util.Util_Logger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppPdrBatcherFTPConnectionTest
{
	private static Logger logger = LoggerFactory.getLogger(AppPdrBatcherFTPConnectionTest.class);
	public static void main(String[] args) throws Exception
	{
		String propsFile = pdrBatcher.PROPERTIES_FILE;
		// The default properties file is replaced only when exactly one argument is given.
		if(args != null && args.length == 1)
		{ propsFile = args[0]; }
		ApplicationManager am = ApplicationManager.getInstance();
		am.init(propsFile,
			    "AppPdrBatcherFTPConnectionTest",
				"7.5.0",
				AppPdrBatcherFTPConnectionTest.class,
				am.buildStartOptions());
		boolean success = true;
		try
		{
			pdrConnectionFactoryFtp.setConfiguration(Util.getPropertiesObject(propsFile));
			pdrConnectionFactoryFtp f = pdrConnectionFactoryFtp.getInstance();
			for(String dsName: f.getPoolList())
			{
				Object conn = null;
				try
				{ 
					// Getting a connection and freeing it straight away proves the connection can
					// be opened while handing it back to the pool.
					f.freeConnection(f.getConnection(dsName)); 
					success = (success) && true;
					Util_Logger.info(logger, "Successfully connected to FTP Server data source [" + dsName +"] using credentials in " + propsFile);
				}
				catch(Exception e)
				{
					success = false;
					Util_Logger.errorNoRaise(logger, "Error connecting to FTP Server data source [" + dsName +"]: " + e.getMessage(), e);
				}
			}
			// After all pools are tried, the pool is reset and the manager shut down before the
			// exit status is set.
			f.resetPool();
		}
		catch(Exception e)
		{ success = false; Util_Logger.errorNoRaise(logger, "Error connecting to FTP Server: " + e.getMessage(), e); }
		am.shutdown();
		System.exit((success ? 0 : 1));
	}
}
