/*
 * Generates a random hex key of a configurable bit length. As a panel action, executeAction writes
 * the key to up to two configured variables. As a process job, run reads the bit count and the
 * variable names from args and writes through the shared automatedInstallDataManager. main prints
 * one key of the default length.
 */
package au.com.dorrodor.izpack.install;

import com.izforge.izpack.api.data.InstallData;
import com.izforge.izpack.api.data.PanelActionConfiguration;
import com.izforge.izpack.api.handler.AbstractUIHandler;
import com.izforge.izpack.data.PanelAction;
import com.izforge.izpack.panels.process.AbstractUIProcessHandler;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.logging.Level;
import java.util.logging.Logger;

public class encryptionKeyGenerate implements PanelAction {
	private static final Logger logger = Logger.getLogger(encryptionKeyGenerate.class.getName());

	private String propertyName1 = null;
	private String propertyName2 = null;
	/**
	 * Bit length of generated keys. run overwrites it from args[0], so later calls on the same
	 * object use that length.
	 */
	private int NoBits = 64;

	private String getRandomHexString() {
		SecureRandom random = new SecureRandom();
		// new BigInteger(NoBits, random) lies between 0 and 2^NoBits - 1. The format pads it with
		// zeros to NoBits/4 uppercase hex digits, so 64 bits gives exactly 16 characters. When
		// NoBits is not a multiple of 4 the width rounds down: 66 bits gives width 16 but can
		// print 17 digits.
		return String.format("%0" + NoBits/4 + "X", new BigInteger(NoBits, random));
	}

	public encryptionKeyGenerate() 
	{
	}

	/**
	 * Initialize expected parameters
	 */
	public void initialize(PanelActionConfiguration configuration) {
		logger.log(Level.CONFIG, "encryptionKeyGenerate: Initializing.");
		if (configuration == null) {
			logger.log(Level.CONFIG, "encryptionKeyGenerate: Initialization failed.");
		} else {
			propertyName1 = configuration.getProperty("VariableName1", null);
			logger.log(Level.CONFIG, "encryptionKeyGenerate: Initialization variable " + propertyName1);
			propertyName2 = configuration.getProperty("VariableName2", null);
			logger.log(Level.CONFIG, "encryptionKeyGenerate: Initialization variable " + propertyName2);
			// A non-numeric NoBits value throws NumberFormatException out of initialize.
			NoBits = Integer.parseInt(configuration.getProperty("NoBits", "64"));
			logger.log(Level.CONFIG, "encryptionKeyGenerate: Initialization variable " + NoBits);
		}
	}

	/**
	 * Run process
	 */
	public void executeAction(InstallData data, AbstractUIHandler handler) {
		logger.log(Level.CONFIG, "encryptionKeyGenerate: Starting");
		// One key is generated and written to both variables, so the two hold the same value.
		String theValue = getRandomHexString();
		logger.log(Level.CONFIG, "encryptionKeyGenerate: key generated");
		if(propertyName1 != null)
			data.setVariable(propertyName1, theValue);
		if(propertyName2 != null)
			data.setVariable(propertyName2, theValue);
		logger.log(Level.CONFIG, "encryptionKeyGenerate: Completed");
	}

	public void run(AbstractUIProcessHandler handler, String[] args) {
		try {
			handler.startProcess("Encryption key generator");
			// args[0] is the bit count and args[1] onward are the variable names. A missing or
			// non-numeric args[0] is caught below and logged as an error, and no variable is set.
			NoBits = Integer.parseInt(args[0]);
			String encryptionKey = getRandomHexString();
			handler.logOutput("Password encryption key is: " + encryptionKey, false);
			automatedInstallDataManager theDataManager = automatedInstallDataManager.getInstance(); 
			for(int i = 1; i < args.length; i++) {
				// These writes have no effect if setData has not yet been called on the manager.
				theDataManager.setVariable(args[i], encryptionKey);
			}
		} catch (Exception e) {
			handler.logOutput("Error generating encryption key: " + e.getMessage(), true);
		} finally {
			handler.finishProcess();
		}
		return; 
	}

	public static void main(String[] args)
		throws Exception {
		encryptionKeyGenerate ekg = new encryptionKeyGenerate();
		System.out.println(ekg.getRandomHexString());
		return;
	}
}
