/*
 * Creates, checks and closes FTP connections for a commons-pool2 object pool. The constructor
 * resolves the connection class named by the "ftp_provider" property. Each makeObject call then
 * re-reads the batcher_<id> properties, builds a new instance through the class's no-argument
 * constructor, connects it and wraps it. validateObject reports whether the connection is still
 * connected, so the pool can discard dead ones. activateObject and passivateObject only log, and
 * destroyObject disconnects.
 */
package au.com.dranedex.Util;

import java.util.Properties;

import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.PooledObjectFactory;
import org.apache.commons.pool2.impl.DefaultPooledObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FtpConnectionPoolFactory implements PooledObjectFactory<FtpConnectionInt>
{
	/**
	 * Uses the FtpConnectionPool class, so this factory's messages are logged under the pool's
	 * logger name.
	 */
	private static Logger logger = LoggerFactory.getLogger(FtpConnectionPool.class);
	private Class itsFtpProvider;
	private String itsId;
	private String itsConfigId;
	private Properties itsConfiguration;
	/**
	 * Counter behind each connection's id. It starts at 1 and is advanced only inside the
	 * synchronized makeObject.
	 */
	private int itsConnectionId;
	private String itsApplicationId;

	public FtpConnectionPoolFactory(String pId, Properties pConfiguration, String pApplicationId)
	{
		itsId = pId;
		itsConfigId = "";
		itsConnectionId = 1;
		if (!Util.isBlank(itsId)) itsConfigId = itsId + "_";
		itsConfiguration = pConfiguration;
		itsApplicationId = pApplicationId;
		try
		{
			// If the class cannot be loaded, the error is only logged and itsFtpProvider stays
			// null, which makeObject checks before instantiating.
			itsFtpProvider = Class.forName(Util.getProperty(itsConfiguration,"ftp_provider","au.com.dranedex.Util.FtpConnectionIntEDT"));
		}
		catch (Exception e1)
		{			
			Util_Logger.errorNoRaise(logger,"Error extracting FTP provider: " + e1.getMessage(),e1);
		}	
	}

	/**
	 * Synchronized so that concurrent pool growth cannot hand two connections the same id from
	 * itsConnectionId.
	 */
	public synchronized PooledObject<FtpConnectionInt> makeObject() throws Exception
	{
		String lHost = Util.getProperty(itsConfiguration,"batcher_" + itsConfigId + "host");
		String lPortStr = Util.getProperty(itsConfiguration,"batcher_" + itsConfigId + "port",null);
		Integer lPort = null;
		// A missing or blank port leaves lPort null, and null is what connect receives in that
		// case.
		if (!Util.isBlank(lPortStr)) lPort = Integer.parseInt(lPortStr);
		String lUsername = Util.getProperty(itsConfiguration,"batcher_"	+ itsConfigId + "username");
		String lPassword = Util.getProperty(itsConfiguration,"batcher_"	+ itsConfigId + "password");
		// The stored password is decrypted unless password_encrypted is set to something other
		// than "true" (case-insensitive). The default is "true".
		if (Util.getProperty(itsConfiguration,"batcher_"	+ itsConfigId + "password_encrypted","true").equalsIgnoreCase("true"))
		{
			lPassword = Crypt.getInstance().decrypt(lPassword);
		}
		String lAccountInfo = Util.getProperty(itsConfiguration,"batcher_" + itsConfigId + "account_info",null);
		String lProxyAddress = Util.getProperty(itsConfiguration,"batcher_" + itsConfigId + "proxy_address",null);
		String lProxyPort = Util.getProperty(itsConfiguration,"batcher_" + itsConfigId + "proxy_port",null);
		String lFTPMode = Util.getProperty(itsConfiguration,"batcher_" + itsConfigId + "ftp_mode","passive");
		// A non-numeric ftp_timeout makes parseInt throw, and the exception propagates out of
		// makeObject to the pool's borrow call.
		int lFTPTimeout = Integer.parseInt(Util.getProperty(itsConfiguration,"batcher_" + itsConfigId + "ftp_timeout","200"));
		boolean lExtractLastModifiedDate = Util.getProperty(itsConfiguration,"batcher_" + itsConfigId + "ftp_extract_last_modified_date","false").equalsIgnoreCase("true");
		boolean lValidateServer = Util.getProperty(itsConfiguration,"batcher_" + itsConfigId + "ftp_validate_server","false").equalsIgnoreCase("true");
		String lKnownHostsFile = Util.getProperty(itsConfiguration,"batcher_" + itsConfigId + "ftp_known_hosts_file",null);
		String lKeyFile = Util.getProperty(itsConfiguration,"batcher_" + itsConfigId + "ftp_key_file",null);
		String lServerCertFile = Util.getProperty(itsConfiguration,"batcher_" + itsConfigId + "ftp_server_certificate_file",null);
		boolean lUseImplicitFtps = Util.getProperty(itsConfiguration,"batcher_" + itsConfigId + "ftp_use_implicit_ftps","true").equalsIgnoreCase("true");
		if (itsFtpProvider == null) Util_Logger.error(logger,"Error extracting FTP provider, please check properties configuration file");
		FtpConnectionInt lFtpConn = (FtpConnectionInt)itsFtpProvider.getDeclaredConstructor().newInstance();
		// With pool id "main", successive connections get ids "main_1", "main_2" and so on. A
		// blank id gives "1", "2".
		String lId = itsConfigId + itsConnectionId;
		itsConnectionId++;
		// The counter is advanced before connecting, so a failed connect leaves a gap in the id
		// sequence.
		lFtpConn.connect(lHost,lPort,lUsername,lPassword,lAccountInfo,lProxyAddress,lProxyPort,lFTPTimeout,lFTPMode,lId,itsApplicationId,lExtractLastModifiedDate,lValidateServer,lKnownHostsFile,lKeyFile,lServerCertFile,lUseImplicitFtps);
		Util_Logger.debug(logger,"Created FTP session [" + lFtpConn.getId() + "]");
		return new DefaultPooledObject<FtpConnectionInt>(lFtpConn);
	}

	/**
	 * A false result tells the pool to destroy this connection. FtpConnectionPool tests on borrow,
	 * on return and while idle.
	 */
	public boolean validateObject(PooledObject<FtpConnectionInt> p)
	{
		boolean lStatus = false;
		FtpConnectionInt lFtpConn = (FtpConnectionInt)p.getObject();
		if (lFtpConn == null)
		{
			lStatus = false;
		}
		else
		{
			lStatus = lFtpConn.isConnected();
			Util_Logger.debug(logger,"Validated FTP session [" + lFtpConn.getId() + "], status=" + lStatus);
		}
		return lStatus;
	}

	/**
	 * Only logs. Any exception is swallowed so activation never fails a borrow.
	 */
	public void activateObject(PooledObject<FtpConnectionInt> p)
	{
		try
		{
			FtpConnectionInt lFtpConn = (FtpConnectionInt)p.getObject();
			Util_Logger.debug(logger,"Activating FTP session [" + lFtpConn.getId() + "]");
		}
		catch (Exception e)
		{
		}
	}

	public void passivateObject(PooledObject<FtpConnectionInt> p) throws Exception
	{
		try
		{
			FtpConnectionInt lFtpConn = (FtpConnectionInt)p.getObject();
			if (lFtpConn != null) Util_Logger.debug(logger,"Passivating FTP session [" + lFtpConn.getId() + "]");
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Disconnect errors are swallowed so the pool can still drop the connection.
	 */
	public void destroyObject(PooledObject<FtpConnectionInt> p) throws Exception
	{
		try
		{
			FtpConnectionInt lFtpConn = (FtpConnectionInt)p.getObject();
			if (lFtpConn != null)
			{
				Util_Logger.debug(logger,"Destroying FTP session [" + lFtpConn.getId() + "]");
				lFtpConn.disconnect();
			}
		}
		catch (Exception e)
		{
		}
	}
}
