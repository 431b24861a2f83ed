/*
 * A user-input validator that accepts a key only if the first field has exactly 16 characters, the
 * length of a 64-bit key from encryptionKeyGenerate. It then copies the key into the installer
 * variable named by the validator's name option.
 */
package au.com.dorrodor.izpack.install;

import com.izforge.izpack.panels.userinput.processorclient.ProcessingClient;
import com.izforge.izpack.panels.userinput.validator.Validator;

import java.util.logging.Level;
import java.util.logging.Logger;

public class encryptionKeyValidator implements Validator {
	private static final Logger logger = Logger
			.getLogger(encryptionKeyValidator.class.getName());

	public boolean validate(ProcessingClient client) {
		try {
			logger.log(Level.CONFIG, "Start encryptionKeyValidator");
			String encryptionKey = client.getFieldContents(0);
			logger.log(Level.CONFIG, "Entered key received");
			if(encryptionKey.length() != 16) {
				return false;
			} else {
				String theVariableName = client.getConfigurationOptionValue("name");
				if(theVariableName != null) {
					logger.log(Level.CONFIG, "Static variable name is: " + theVariableName);
					automatedInstallDataManager.getInstance().setVariable(theVariableName, encryptionKey);
					logger.log(Level.CONFIG, "Setting " + theVariableName);
				}
			}
		} catch (Exception e) {
			logger.log(Level.CONFIG, "Exception " + e.getMessage());
			e.printStackTrace();
		}
		return true;
	}
}
