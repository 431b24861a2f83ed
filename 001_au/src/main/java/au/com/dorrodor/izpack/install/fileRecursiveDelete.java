/*
 * Deletes files matching a mask from a directory tree using FileUtilities.deleteRecursive with a
 * FilenameFilterMask. It works three ways: as a panel action configured by inputDir and fileMask,
 * as a process job taking the directory and mask as args, or from main, which calls run without a
 * handler. Only the panel path expands installer variables in the directory.
 */
package au.com.dorrodor.izpack.install;

import au.com.dranedex.Util.FileUtilities;
import au.com.dranedex.Util.FilenameFilterMask;

import com.izforge.izpack.api.data.InstallData;
import com.izforge.izpack.api.data.PanelActionConfiguration;
import com.izforge.izpack.api.handler.AbstractUIHandler;
import com.izforge.izpack.core.substitutor.VariableSubstitutorImpl;
import com.izforge.izpack.data.PanelAction;
import com.izforge.izpack.panels.process.AbstractUIProcessHandler;

import java.util.logging.Level;
import java.util.logging.Logger;

public class fileRecursiveDelete implements PanelAction {
	private static final Logger logger = Logger.getLogger(fileRecursiveDelete.class.getName());

	/**
	 * These placeholders appear in error messages if run fails before the fields are set.
	 * initialize replaces them with null when a property is absent.
	 */
	private String theInputDirectory = "Unknown";
	private String theFileMask = "Unknown";

	public fileRecursiveDelete() {}

	/**
	 * Initialize expected parameters
	 */
	public void initialize(PanelActionConfiguration configuration) {
		logger.log(Level.CONFIG, "FileRecursiveDelete: Initializing.");
		if (configuration == null) {
			logger.log(Level.CONFIG, "FileRecursiveDelete: Initialization failed.");
		} else {
			theInputDirectory = configuration.getProperty("inputDir", null);
			theFileMask = configuration.getProperty("fileMask", null);
			logger.log(Level.CONFIG, "FileRecursiveDelete: "
					+ "Initialization variable theInputDirectory=" + theInputDirectory + " file mask " + theFileMask);
		}
	}

	/**
	 * Run process
	 */
	public void executeAction(InstallData data, AbstractUIHandler handler) {
		logger.log(Level.CONFIG, "FileRecursiveDelete: Starting");
		try {
			// If either property is missing, the action does nothing and logs no completion.
			if(theInputDirectory != null && theFileMask != null) {
				// The substitutor works over the current installer variables, so the directory may
				// contain variable references. The mask is passed without substitution.
				VariableSubstitutorImpl theVariableSubstitutor = new VariableSubstitutorImpl(data.getVariables());
				String theDirectory = theVariableSubstitutor.substitute(theInputDirectory);
				FileUtilities.deleteRecursive(theDirectory,new FilenameFilterMask(theFileMask));
				logger.log(Level.CONFIG, "Deleted " + theFileMask + " from " + theDirectory);
				logger.log(Level.CONFIG, "FileRecursiveDelete: Completed");
			}
		} catch (Exception e) {
			logger.log(Level.CONFIG, "Error deleting files " + theFileMask + " from " + theInputDirectory + ": " + e.getMessage());
		}
	}

	public void run(AbstractUIProcessHandler handler, String[] args) {
		try {
			// handler is null when run is started from main. Each use is guarded, and errors go to
			// standard error instead.
			if (handler != null) handler.startProcess("Clearing file Updater");
			// This overwrites the fields, so a later executeAction on this object uses these
			// values. Fewer than two args throws, and the error is reported below.
			theInputDirectory = args[0];
			theFileMask = args[1];
			FilenameFilterMask theFilenameFilter = new FilenameFilterMask(theFileMask);
			FileUtilities.deleteRecursive(theInputDirectory,theFilenameFilter);
			if (handler != null) handler.logOutput("Deleted " + theFileMask + " from " + theInputDirectory, false);
		} catch (Exception e) {
			if (handler != null) handler.logOutput("Error deleting files " + theFileMask + " from " + theInputDirectory + ": " + e.getMessage(), true);
			else System.err.println("Error deleting files " + theFileMask + " from " + theInputDirectory + ": " + e.getMessage());
		} finally {
			if (handler != null) handler.finishProcess();
		}
		return; 
	}

	public static void main(String[] args)
		throws Exception {
		new fileRecursiveDelete().run(null, args);
		return;
	}
}
