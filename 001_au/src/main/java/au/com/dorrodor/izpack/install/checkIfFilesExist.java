/*
 * A panel action that checks whether every configured file exists under the install path and
 * writes Y or N into a configured installer variable. initialize reads varName and the numbered
 * properties fileCheck1, fileCheck2 and so on, stopping at the first missing number. executeAction
 * then tests the files in that order.
 */
package au.com.dorrodor.izpack.install;

import com.izforge.izpack.api.data.InstallData;
import com.izforge.izpack.api.data.PanelActionConfiguration;
import com.izforge.izpack.api.handler.AbstractUIHandler;
import com.izforge.izpack.data.PanelAction;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class checkIfFilesExist implements PanelAction {
	private static final Logger logger = Logger.getLogger(checkIfFilesExist.class.getName());

	private List<String> filesToCheck = new ArrayList<>();
	private String varName;

	/**
	 * Initialize expected parameters
	 */
	public void initialize(PanelActionConfiguration configuration) {
		logger.log(Level.CONFIG, "checkIfFilesExist: Initializing.");
		if (configuration == null) {
			logger.log(Level.CONFIG, "checkIfFilesExist: Initialization failed.");
		} else {
			varName = configuration.getProperty("varName", null);
			// Any non-null seed makes the loop run at least once. The scan stops at the first gap,
			// so fileCheck1 and fileCheck3 without fileCheck2 load only fileCheck1.
			String theValue = "ZZ";
			int cnt = 1;
			while(theValue != null) {
				theValue = configuration.getProperty("fileCheck" + cnt, null);
				if(theValue != null) {
					filesToCheck.add(theValue);
					logger.log(Level.CONFIG, "checkIfFilesExist: Added file check for " +  theValue);
				}
				cnt++;
			}
			logger.log(Level.CONFIG, "checkIfFilesExist: Initialization variable filesToCheck count = " + filesToCheck.size());
		}
	}

	/**
	 * Run process
	 */
	public void executeAction(InstallData data, AbstractUIHandler handler) {
		logger.log(Level.CONFIG, "checkIfFilesExist: Starting");

		boolean IS_UPGRADE = false;
		String installDir = data.getInstallPath();

		// With no files configured the flag stays false, so the variable is set to N.
		if(filesToCheck.size() > 0) {
			IS_UPGRADE = true;
			for(String fileToCheck : filesToCheck) {
				logger.log(Level.CONFIG, "checkIfFilesExist: Validating existance of " +  fileToCheck);
				// Each path is resolved against the install path. The first missing file ends the
				// loop and the result is N.
				File fileObj = new File(installDir, fileToCheck);
				if(!fileObj.exists()) {
					IS_UPGRADE = false;
					logger.log(Level.CONFIG, "checkIfFilesExist: Detected " + fileToCheck + " is missing from install, IS_UPGRADE = false");
					break;
				}
			}
		}
		if(varName != null) {
			data.setVariable(varName, IS_UPGRADE?"Y":"N");
		} else {
			logger.log(Level.CONFIG, "checkIfFilesExist: Unable to set upgrade variable as varName is not defined");
		}

		logger.log(Level.CONFIG, "checkIfFilesExist: Completed");
	}
}
