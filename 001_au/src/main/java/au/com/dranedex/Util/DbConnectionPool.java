package au.com.dranedex.Util;

import java.sql.Connection;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.Map;

import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.impl.GenericObjectPool;
import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Database connection pool. 
 * 
 * Provides functions to retrieve a new or existing (pooled) connection to the database.
 * 
 *
 */
public class DbConnectionPool {
	private static Logger logger = LoggerFactory.getLogger(DbConnectionPool.class);
	private volatile GenericObjectPool<Connection> itsPool;
	private final Map<Connection, GenericObjectPool<Connection>> itsBorrowedFrom =
			Collections.synchronizedMap(new IdentityHashMap<Connection, GenericObjectPool<Connection>>());
	private Date itsPoolLastCleared;
	private int itsPoolTimeoutMins = 10;	//  minutes before clearCache flushes the pool, as the FTP pool's default
	private DatabaseConfig itsConfig;
	private DbConnectionPoolFactory itsFactory;
	private DbHandler itsDb;
	
	/**
	 * Create the DbConnectionPool object
	 * 
	 * @param config Database configuration
	 * @param appName Application name
	 * @param appVersion Application version
	 * @throws ApplicationException Error in application
	 */
	public DbConnectionPool(DatabaseConfig config, String appName, String appVersion) throws ApplicationException {
		this.itsConfig = config;
		
		try {
			itsDb = (DbHandler) Class.forName(itsConfig.DbHandler)
					.getConstructor(DatabaseConfig.class, String.class, String.class).newInstance(itsConfig, appName, appVersion);
		} catch (Exception e) {
			Util_Logger.error(logger,"Error setting up database connection pool manager " + e.getMessage(), e);
		}		
		itsFactory = new DbConnectionPoolFactory(itsDb, appName, appVersion) {
			//  Override makeObject and destroyObject to log connections / disconnections
			public synchronized PooledObject<Connection> makeObject() throws Exception {
				PooledObject<Connection> newConnectionObject = null;
				newConnectionObject = super.makeObject();
				logConnectionPoolState(1);
				return newConnectionObject;
			}

			public void destroyObject(PooledObject<Connection> p) throws Exception {
				super.destroyObject(p);
				logConnectionPoolState(0);

			}
		};
		createDatabaseConnectionPool();
	}

	/**
	 * Return the DbHandler object 
	 * 
	 * @return DbHandler object
	 */
	public DbHandler getDbHandler() {
		return itsDb;
	}
	
	private void createDatabaseConnectionPool() {
		//  Create DatabaseConnection pool
		if (itsPool != null) {
			try {
				itsPool.clear();
				itsPool.close();
			} catch (Exception swallow) {}	//  do nothing
		}
		GenericObjectPoolConfig config = new GenericObjectPoolConfig();
		config.setBlockWhenExhausted(true);		//  wait for connection to be returned to the pool
												//  (instead of creating a new temporary connection)
		config.setMinIdle(itsConfig.DbPoolMinConnections);		//  minimum connections in the pool
		config.setMaxTotal(itsConfig.DbPoolMaxConnections);		//  maximum connections in the pool				
		config.setTestWhileIdle(true);										//  validate the connection periodically
		config.setTimeBetweenEvictionRunsMillis(itsConfig.DbPoolTimeBetweenEvictionRunsSecs * 1000);
		config.setMinEvictableIdleTimeMillis(itsConfig.DbPoolMinEvictableIdleTimeSecs * 1000);				
		config.setTestOnBorrow(true);
		config.setTestOnReturn(true);
		config.setLifo(true);					//  give preference to more recently used connections
		config.setMaxWaitMillis(itsConfig.DbPoolMaxWaitForConnectionSecs * 1000);
												//  fail if no database connection available after waiting

		itsPool = new GenericObjectPool<Connection>(itsFactory);
		itsPool.setConfig(config);
		itsPoolLastCleared = new Date();
	}
	
	/**
	 * Get a Connnection object from the database connection pool 
	 * 
	 * @return Connection object
	 */
	public Connection getConnection() {
		Connection conn = null;
		try {
			//  Get Database connection from pool
			GenericObjectPool<Connection> pool = itsPool;
			conn = pool.borrowObject();
			itsBorrowedFrom.put(conn, pool);
			Util_Logger.debug(logger,"Borrowed Database connection [" + conn.toString() +"]");
		} catch (Exception e) {
			throw new RuntimeException("Unable to borrow Database connection from object pool: " + e.getMessage(), e);
		}		
		return conn;		
	}

	/**
	 * Return a connection to the database connection pool
	 * 
	 * @param conn Connection object
	 */
	public void returnConnection(Connection conn) {
		try {
			if (conn != null) {				
				Util_Logger.debug(logger,"Returned Database connection [" + conn.toString() +"]");
				GenericObjectPool<Connection> pool = itsBorrowedFrom.remove(conn);
				(pool != null ? pool : itsPool).returnObject(conn);
			}
		} catch (Exception e) {
			throw new RuntimeException("Unable to return Database connection to object pool: " + e.getMessage(), e);			
		}
	}
	
	private void logConnectionPoolState(int iCurrentActive) {
		//  Log database pool state
		if (itsPool != null) {
			Util_Logger.info(logger,"Database Connection pool now has a total of " + (itsPool.getNumActive() + iCurrentActive) + 
					" active connections, " +
					itsPool.getNumIdle() + " idle connections");
		}
	}

	/**
	 * Close the database connection pool and all connections in the pool.
	 * 
	 */
	public void closePool() {
		itsPool.close();
	}

	/**
	 *  Clear the database connection pool and connections
	 */
	public synchronized void clearCache() {
		try {
			Date earliestDateAllowed = Util.dateOffset(new Date(),-itsPoolTimeoutMins,Calendar.MINUTE);
			if (itsPoolLastCleared.before(earliestDateAllowed)) {				
				//  reset the last cleared date and flush the cache 
				createDatabaseConnectionPool();
				Util_Logger.warning(logger,"Flushed Database connection pool");
			}
		} catch (Exception e) {
			Util_Logger.errorNoRaise(logger, "Error clearing object pool cache for DatabaseConnectionPool:" + e.getMessage(), e);
		}
	}
}
