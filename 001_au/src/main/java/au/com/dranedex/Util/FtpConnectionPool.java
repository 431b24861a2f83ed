package au.com.dranedex.Util;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.pool2.impl.GenericObjectPool;
import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class provides an implementation of an FTP Connection Pool.<p>
 * 
 * Usage summary:
 * <li>FtpConnectionPool cp = new FtpConnectionPool(&lt;pool identifier&gt;, &lt;properties&gt;, &lt;application id&gt;)
 * <li>ftp = cp.getConnection();
 * <li>... use FTP connection
 * <li>cp.returnConnection(ftp)
 */

public class FtpConnectionPool
{
	private static Logger logger = LoggerFactory.getLogger(FtpConnectionPool.class);
	/**
	 * Volatile because clearCache swaps in a new pool while other threads may be reading this
	 * field. Readers copy it once and use that copy throughout.
	 */
	private volatile GenericObjectPool<FtpConnectionInt> itsPool;
	private Date itsPoolLastCleared;
	private int itsPoolTimeoutMins;
	private String itsId;
	private String itsConfigId;
	private Properties itsConfiguration;
	private FtpConnectionPoolFactory itsFactory;
	/**
	 * Records which pool instance lent each connection, so a connection borrowed before clearCache
	 * rebuilt the pool goes back to the pool that lent it. Keys are compared by identity, not
	 * equals, and the map is synchronized because borrows and returns can come from different
	 * threads.
	 */
	private final Map<FtpConnectionInt, GenericObjectPool<FtpConnectionInt>> itsBorrowedFrom = Collections.synchronizedMap(new IdentityHashMap<FtpConnectionInt, GenericObjectPool<FtpConnectionInt>>());
	
	/**
	 * Constructor FtpConnectionPool 
	 *       object.<p>
	 * 
	 * <p>This object properties must be set up in the following way;
	 * <li>batcher_&lt;id&gt;ftp_max_connections - Maximum number of connections in the pool
	 * <li>batcher_&lt;id&gt;ftp_eviction_cycle - Eviction cycle in seconds to check for idle connections
	 * <li>batcher_&lt;id&gt;ftp_eviction_timeout - Maximum time in seconds for a connection to be idle before closing it
	 * <li>batcher_&lt;id&gt;ftp_max_wait - Maximum time in seconds to wait for an FTP connection to be available in the pool
	 * <li>batcher_&lt;id&gt;host - Host name / IP address of the FTP server
	 * <li>batcher_&lt;id&gt;port - Port number of the FTP server
	 * <li>batcher_&lt;id&gt;account_info - Additional account information
	 * <li>batcher_&lt;id&gt;username - FTP user id
	 * <li>batcher_&lt;id&gt;password - FTP password (encrypted)
	 * <li>batcher_&lt;id&gt;password_encrypted - Indicates whether the password is encrypted or not (default "true" - encrypted)
	 * <li>batcher_&lt;id&gt;proxy_address - IP Address of a configured proxy
	 * <li>batcher_&lt;id&gt;proxy_port - Port number used by the configured proxy
	 * <li>batcher_&lt;id&gt;ftp_mode - Whether to use "passive" or "active" FTP
	 * <li>batcher_&lt;id&gt;ftp_timeout - Time to allow the FTP connection to wait for FTP responses
	 * <li>batcher_&lt;id&gt;ftp_validate_server - (Default false) indicates if the FTP client should validate the certificate of the server.
     * <li>batcher_&lt;id&gt;ftp_use_implicit_ftps - (Default true) indicates if the FTP client should use implicit FTPS mode.

	 *
	 * @param pId is the identifier of this FTP connection pool (used to read relevant
	 *            properties from the configuration file and to indicate a pool
	 *            reference in the log file
	 * @param pConfiguration are the properties of the batcher configuration file
	 * @param pApplicationId used for logging purposes
	 */
	public FtpConnectionPool(String pId, Properties pConfiguration, String pApplicationId)
	{
		itsId = pId;
		itsConfigId = "";
		if (!Util.isBlank(itsId)) itsConfigId = itsId + "_";
		itsConfiguration = pConfiguration;
		// The factory is subclassed only to log pool counts after each connection is created or
		// destroyed. It must exist before createFtpConnectionPool, which hands it to the new pool.
		itsFactory = new FtpConnectionPoolFactory(pId, pConfiguration, pApplicationId)
		{
			@Override
			public synchronized org.apache.commons.pool2.PooledObject<FtpConnectionInt> makeObject() throws Exception
			{
				org.apache.commons.pool2.PooledObject<FtpConnectionInt> result = super.makeObject();
				// Passes 1 so the logged active count includes the connection being made, which
				// the pool has not counted yet.
				logConnectionPoolState(1);
				return result;
			}
			
			@Override
			public void destroyObject(org.apache.commons.pool2.PooledObject<FtpConnectionInt> p) throws Exception
			{
				super.destroyObject(p);
				logConnectionPoolState(0);			
			}
		};
		createFtpConnectionPool();
	}
	
	/**
	 * Get the ID of this connection pool.<p>
	 */
	
	public String getId()
	{
		return itsId;
	}
	
	private void createFtpConnectionPool()
	{
		// The old pool is cleared and closed before it is replaced. Any error here is ignored so
		// the rebuild still goes ahead.
		if (itsPool != null) try {itsPool.clear();itsPool.close();} catch (Exception e) {};
		GenericObjectPoolConfig lConfig = new GenericObjectPoolConfig();
		lConfig.setBlockWhenExhausted(true);
		// Property values are parsed as int and times are in seconds. With the defaults, the
		// eviction cycle of 120 becomes 120000 ms, the idle timeout of 1800 becomes 1800000 ms (30
		// minutes) and the maximum wait of 30 becomes 30000 ms. A non-numeric value throws
		// NumberFormatException out of the constructor or clearCache.
		lConfig.setMaxTotal(Integer.parseInt(Util.getProperty(itsConfiguration,"batcher_" + itsConfigId + "ftp_max_connections","5")));
		lConfig.setTestWhileIdle(true);
		lConfig.setTimeBetweenEvictionRunsMillis(Integer.parseInt(Util.getProperty(itsConfiguration,"batcher_" + itsConfigId + "ftp_eviction_cycle","120")) * 1000);
		lConfig.setMinEvictableIdleTimeMillis(Integer.parseInt(Util.getProperty(itsConfiguration, "batcher_" + itsConfigId + "ftp_eviction_timeout","1800")) * 1000);
		lConfig.setTestOnBorrow(true);
		lConfig.setTestOnReturn(true);
		// LIFO hands out the most recently returned connection, so older idle ones are left to
		// reach the eviction timeout.
		lConfig.setLifo(true);
		lConfig.setMaxWaitMillis(Integer.parseInt(Util.getProperty(itsConfiguration,"batcher_" + itsConfigId + "ftp_max_wait","30")) * 1000);
		itsPool = new GenericObjectPool<FtpConnectionInt>(itsFactory);
		itsPool.setConfig(lConfig);		
		itsPoolLastCleared = new Date();
		// This key has the form "batcher_ftp_<id>_pool_timeout", unlike the "batcher_<id>_..."
		// keys above.
		itsPoolTimeoutMins = Integer.parseInt(Util.getProperty(itsConfiguration,"batcher_ftp_" + itsConfigId + "pool_timeout","10"));
	}
	
	/**
	 * Get a connection from the FTP pool.<p>
	 * 
			 * @return a free connection from the FTP pool. If no connection is available, 
	 *         the FtpConnectionPool will wait a time specified by the property 
	 *         "batcher_&lt;id&gt;ftp_max_wait" and will then throw an exception if no FTP connection becomes 
	 *         available.
	 */
	
	public FtpConnectionInt getConnection()
	{
		// Borrowing and recording use this one local copy, so the map entry names the pool that
		// actually lent the connection even if clearCache runs meanwhile.
		GenericObjectPool<FtpConnectionInt> lPool = itsPool;
		FtpConnectionInt lResult = null;
		try
		{
			lResult = lPool.borrowObject();
			// Reused connections keep the previous borrower's directory, transfer type and
			// throttle, so all three are reset on every borrow.
			lResult.chdir("/");
			lResult.setType("binary");
			lResult.resetBandwidthThrottle();
			Util_Logger.debug(logger,"Borrowed FTP connection [" + lResult.getId() + "]");
			// The lending pool is recorded only after the reset has succeeded.
			itsBorrowedFrom.put(lResult, lPool);
			return lResult;
		}
		catch (Exception e)
		{
			// A connection whose reset failed is invalidated rather than returned, so it is never
			// handed out again.
			if (lResult != null) try {lPool.invalidateObject(lResult);} catch (Exception e2) {};
			throw new RuntimeException("Unable to borrow FTP connection from object pool: " + e.getMessage(),e);
		}
	}
	
	/**
	 * Return a previously fetched connection back to the FtpConnectionPool.<p>
	 * 
	 * @param pConnection is a previously fetched FTP connection
	 */
	
	// this method accepts null and then does nothing
	public void returnConnection(FtpConnectionInt pConnection)
	{
		try
		{
			if (pConnection!=null)
			{
				Util_Logger.debug(logger,"Returned FTP connection [" + pConnection.getId() + "]");				
				pConnection.resetBandwidthThrottle();				
				// Removing the entry means a second return of the same connection falls back to
				// the current pool.
				GenericObjectPool<FtpConnectionInt> lPool = itsBorrowedFrom.remove(pConnection);
				// Connections with no recorded pool go to whatever pool is current.
				if (lPool == null) lPool = itsPool;
				lPool.returnObject(pConnection);
			}
		}
		catch (Exception e)
		{
			throw new RuntimeException("Unable to return FTP connection to object pool: " + e.getMessage(),e);
		}
	}	
	
	/**
	 * pNewObject is added to the active count, because a connection still being created is not yet
	 * counted by the pool.
	 */
	private void logConnectionPoolState(int pNewObject)
	{
		if (itsPool != null)
		{
			Util_Logger.info(logger,"FTP Connection pool [" + itsId + "] now has a total of " + (itsPool.getNumActive() + pNewObject) + " active connections, " + itsPool.getNumIdle() + " idle connections");
		}		
	}	
	
	/**
	 * Clear the connection cache.<p>
	 * 
	 * Clear all existing connections in the current FTP connection pool and create
	 * a new one.<p>
	 * 
	 * This method has no effect unless the pool timeout (property
	 * "batcher_ftp_&lt;id&gt;pool_timeout", in minutes) has elapsed since the
	 * pool was last cleared. This prevents broken connections building up in 
	 * the pool. This method will ignore any errors that occur during 
	 * processing.
	 */
	
	public synchronized void clearCache()
	{
		try
		{
			Date lCurDate = new Date();
			// With a 10-minute timeout and a last clear at 10:00, a call at 10:05 does nothing and
			// a call at 10:11 rebuilds the pool.
			Date lClearDate = Util.dateOffset(lCurDate,-itsPoolTimeoutMins,Calendar.MINUTE);
			if (itsPoolLastCleared.before(lClearDate))
			{
				createFtpConnectionPool();
				Util_Logger.warning(logger,"Flushed FTP connection pool");
			}
		}
		catch (Exception e)
		{
			Util_Logger.errorNoRaise(logger,"Error clearing object pool cache for FtpConnectionPool:" + e.getMessage(),e);
		}
	}	
}
