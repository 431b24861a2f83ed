/*
 * Holds connection settings for a Windows network share and maps or removes a drive letter for it
 * with the net use command. One lazily created instance reads host, user name, password and
 * participant identifier from the Properties given to setConfiguration. The password is decrypted
 * through Crypt unless batcher_password_encrypted is set to something other than true.
 * setConfiguration must run before the first getInstance, because the values are read only once,
 * in the constructor.
 */
package au.com.dranedex.Util;

import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class netBiosCredentials {
    private static Logger logger = LoggerFactory.getLogger(netBiosCredentials.class);

	private static Properties itsConfiguration;
	private String itsHost;
	private String itsUsername;
    private String itsPassword;
    private String itsParticipantId;

    /**
     * Any exception is caught and logged, which leaves every field not yet read as null.
     */
    private netBiosCredentials() {
    	try {
    	    itsHost = Util.getProperty(itsConfiguration,"batcher_host");
    	    itsUsername = Util.getProperty(itsConfiguration,"batcher_username");
    	    itsPassword = Util.getProperty(itsConfiguration,"batcher_password");
		    // The default is "true", so a missing setting still means the stored password gets
		    // decrypted.
		    if (Util.getProperty(itsConfiguration,"batcher_password_encrypted","true").equalsIgnoreCase("true"))
		    {
			    itsPassword = Crypt.getInstance().decrypt(itsPassword);
		    }		    
		    itsParticipantId = Util.getProperty(itsConfiguration,"participant_identifier");
		}
		catch (Exception e) {
			Util_Logger.errorNoRaise(logger, "Error extracting credentials for netBios configuration: " + e.getMessage(), e);
		}
    }

    /**
     * The holder class is initialized by the JVM on the first getInstance, which creates the
     * instance once, even with concurrent callers.
     */
    private static class SingletonHolder{
    	private static netBiosCredentials instance=new netBiosCredentials();
    	}
	
	public static netBiosCredentials getInstance() throws ApplicationException{
		return SingletonHolder.instance;
		}

	public static void setConfiguration(Properties configuration) throws ApplicationException
	{
	    itsConfiguration = configuration;
	}
	
	/**
	 * Takes the first component Util.getColumns returns for basePath split at ':'. mapDrive and
	 * disconnectDrive append the colon again.
	 */
	private String getDriveLetter(String basePath) throws ApplicationException {
		String[] components = Util.getColumns(basePath,':');
		return components[0];
	}
	
	/**
	 * Synchronized on the instance so mapping and disconnecting never overlap. waitFor blocks
	 * until net use exits, but its exit code is not examined, so only exceptions from starting or
	 * waiting are logged.
	 */
	public synchronized void mapDrive(String basePath) {
		try {
			// arguments passed separately so no shell interprets the credentials
			String[] command = { "net", "use", getDriveLetter(basePath) + ":",
			                 "\\\\" + itsHost + "\\" + itsParticipantId + "$", "/USER:" +
			                 itsUsername, itsPassword, "/PERSISTENT:NO" };
			Runtime.getRuntime().exec(command).waitFor();
		}
		catch (Exception e) {
			Util_Logger.errorNoRaise(logger, "Error establishing credentials to " + itsHost + ": " + e.getMessage(), e);
		}
	}

	public synchronized void disconnectDrive(String basePath) {
		try {
            // Removes the mapping for the same drive letter that mapDrive created.
            String[] command = { "net", "use", getDriveLetter(basePath) + ":", "/delete" };
            Runtime.getRuntime().exec(command).waitFor();
		}
		catch (Exception e) {
			// Logged as a warning, unlike mapping failures, which use errorNoRaise.
			Util_Logger.warning(logger, "Error disconnecting from " + itsHost + ": " + e.getMessage(), e);
		}
	}
}
