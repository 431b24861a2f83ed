package au.com.dranedex.Util;

import java.sql.Connection;

import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.PooledObjectFactory;
import org.apache.commons.pool2.impl.DefaultPooledObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Database connection pool factory. 
 * 
 * Implements methods to create, activate, passivate, validate and destroy Connection objects.
 * 
 *
 */
public class DbConnectionPoolFactory implements PooledObjectFactory<Connection> {
	private static Logger logger = LoggerFactory.getLogger(DbConnectionPoolFactory.class);
	private String itsApplicationId;
	private DbHandler itsDb = null;
	private String itsAppName;
	private String itsAppVersion;

	/**
	 * Create a DbConnectionPoolFactory object
	 * 
	 * @param db DbHandler object
	 * @param appName Application name
	 * @param appVersion Application version
	 * @throws ApplicationException General error in application
	 */
	public DbConnectionPoolFactory(DbHandler db, String appName, String appVersion) throws ApplicationException {
			this.itsDb = db;
			this.itsAppName = appName;
			this.itsAppVersion = appVersion;
	        this.itsApplicationId = "?";
	}

	/**
	 * Create a new Connection object and return it wrapped in a PooledObject object
	 * 
	 * @return PooledObject object, wrapping the Connection object
	 */
	public synchronized PooledObject<Connection> makeObject() throws Exception {
		Connection conn = itsDb.getConnection();
		Util_Logger.info(logger,"Opened connection "+conn.toString());
		return new DefaultPooledObject<Connection>(conn);

	}

	/**
	 * Validate connection:
	 * <ul>
	 * 	<li>Test whether the connection has been closed or not
	 * 	<li>Test whether the connection is broken or not
	 * </ul>
	 * 
	 * @param p PooledObject object wrapping Connection object to validate
	 * @return Connection is valid (true) or not (false)
	 */
	public boolean validateObject(PooledObject<Connection> p) {
		Connection conn = p.getObject();		
		// A missing connection counts as invalid, so the pool discards it.
		if (conn == null)
			return false;

		boolean bStatus = itsDb.isValid(conn);
		Util_Logger.debug(logger,"Validated database session [" + conn.toString() + "], status=" + bStatus);
		return bStatus;
	}

	/**
	 * Activate connection
	 * 
	 * @param p PooledObject object wrapping Connection object to activate
	 */
	public void activateObject(PooledObject<Connection> p) {
		// Activation only logs, and failures are swallowed so that a borrow never fails here.
		try {
			Connection conn = p.getObject();
			Util_Logger.debug(logger,"Activating database session [" + conn.toString() + "]");
		} catch (Exception e) {
			//  eat any activation exceptions
		}
	}

	/**
	 * Passivate connection (logs the connection being passivated)
	 * 
	 * @param p PooledObject object wrapping Connection object to passivate
	 */
	public void passivateObject(PooledObject<Connection> p) throws Exception {
		try {
			Connection conn = p.getObject();		
			if (conn != null) {
				Util_Logger.debug(logger,"Passivating database session [" + conn.toString() + "]");
			}
		} catch (Exception e) {
			//  eat any passivation exceptions
		}
	}

	/**
	 * Close connection
	 * 
	 * @param p PooledObject object wrapping Connection object to close
	 */
	public void destroyObject(PooledObject<Connection> p) throws Exception {
		// Rolls back before closing so uncommitted work is discarded. Each step has its own try,
		// so close still runs if rollback fails. No exception reaches the pool.
		try {
			Connection conn = p.getObject();		
			if (conn != null) {
				Util_Logger.debug(logger,"Destroying database session [" + conn.toString() + "]");
				try {
					conn.rollback();
				} catch (Exception ignored) {}
				try {
					conn.close();
				} catch (Exception ignored) {}
			}
		} catch (Exception e) {
			//  eat any destruction exceptions
		}
	}
}
