package au.com.dranedex.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provide encryption and decryption methods for any input text.
 * Delegates to specific provider implementations based on user config.
 *
 */
public class Crypt {
	
	private static Logger logger = LoggerFactory.getLogger(Crypt.class);
	 
	private CryptProviderInt secObject;
	private String itsSeed;
	
	// Bill Pugh 'Single' implementation
	private static class SingletonHolder { 
        private static Crypt instance = new Crypt();
	}
	
	// Thread safe single access point
	public static Crypt getInstance() {
        return SingletonHolder.instance;
    }
	
	private Crypt() {
		try {
			// When this secrets file exists it wins over pdr_key.properties.
			File seedFile = new File("/run/secrets/pdr_key");
			if (seedFile.exists()) {
				Properties pdr_key = new XProperties();
				try (InputStream in = new FileInputStream(seedFile)) {
			    	pdr_key.load(in);
			    	itsSeed = Util.getProperty(pdr_key, "hash", "");
			    }
			} else {
				itsSeed = Util.getProperty("pdr_key.properties", "hash", "");
			}
	       	// With a blank seed secObject stays null, and every later encrypt or decrypt call ends
	       	// in its error handling.
	       	if (!Util.isBlank(itsSeed)) {
	       		secObject = CryptProviderFactory.getProvider(itsSeed);
	       	} else {
				Util_Logger.errorNoRaise(logger, "Error initialising Crypt provider, unable to retrieve encryption key");
	       	}	
	    } catch (Exception e) {
			// Failures are logged, not thrown, so getInstance still returns an instance.
			Util_Logger.errorNoRaise(logger, "Error initialising Crypt provider: " + e.getMessage(), e);;
		}
	}
	
	// Rebuilds the crypt provider object from the given seed
	public void setSeed (String seed) {
		// Only the provider is replaced. getSeed keeps returning the seed read in the constructor.
		secObject = CryptProviderFactory.getProvider(seed);
	}
	
	// Getter for the seed
	protected String getSeed () {
		return itsSeed;
	}
	
	// Wrapper for the encrypt method
	public String encrypt(String passwd) throws ApplicationException {
		String encryptedPwd = null;
		try {
			encryptedPwd = secObject.encrypt(passwd);
		} catch (Exception e) {
			Util_Logger.error(logger, "Error processing encrypt: " + e.getMessage(), e);
		}
		return encryptedPwd;
	}
	
	// Wrapper for the decrypt method
	public String decrypt(String encryptedPwd) throws ApplicationException {
		String passwd = null;
		try {
			passwd = secObject.decrypt(encryptedPwd);
		} catch (Exception e) {
			Util_Logger.error(logger, "Error processing decrypt: " + e.getMessage(), e);
		}
		return passwd;
	}
	
	// Command line hook to encrypt the first argument and decrypt it again
	public static void main(String[] args) throws ApplicationException {
		try {
			// Expects one argument. With none, args[0] throws and the exception is logged below.
			Crypt crypt = Crypt.getInstance();
			System.out.println("Passwd - encrypting - " + args[0]);
			String x = crypt.encrypt(args[0]);
			System.out.println("Returns - " + x);
			System.out.println("Decrypting - " + crypt.decrypt(x));
		} catch (Exception e) {
			Util_Logger.error(logger, "Error processing encrypt: " + e.getMessage(), e);
		}
	}

}
