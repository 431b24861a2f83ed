/*
 * Implements the RENAME translator, which renames a file within the working directory to a name
 * built from the name parameter by pdrBatcherTokenResolver using the source file's details. It
 * accepts every file. A blank name logs a warning and passes the source entry through unchanged.
 */
package au.com.dranedex.Pdr.Batcher.Translation;

import au.com.dranedex.Pdr.Batcher.Processor.Util.pdrBatcherTokenResolver;
import au.com.dranedex.Util.FileUtilities;
import au.com.dranedex.Util.FtpFileInfo;
import au.com.dranedex.Util.Util;
import au.com.dranedex.Util.Util_Logger;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class pdrFileTranslationFileRename extends pdrFileTranslationBase implements pdrFileTranslationInt{
	private static Logger logger = LoggerFactory.getLogger(pdrFileTranslationFileRename.class);	
	private static final String PARAM_NAME = "name";
	
	public pdrFileTranslationFileRename() {
		super("RENAME");
		super.registerParam("n",PARAM_NAME,true,"The new filename specification");
	}
	
	@Override
	public boolean acceptFile(FtpFileInfo file) {
		return true;
	}

	/**
	 * The rename must use the clone's old file name before setFilename replaces it. Otherwise the
	 * source path would point at the new name. The file is renamed within the working directory
	 * given in parameters.
	 */
	@Override
	public List<FtpFileInfo> translateFile(FtpFileInfo srcFile, String parameters, int priority) throws Exception {
		List<FtpFileInfo> ret=new ArrayList<>();
		
		String newName=getParam(PARAM_NAME);
		if (Util.isBlank(newName)) {
			Util_Logger.warning(logger, "Missing parameter " + PARAM_NAME + " in " + super.getId() + " translator, ignoring action");
			ret.add(srcFile);
		} else {
			FtpFileInfo newFile=(FtpFileInfo) srcFile.clone();
			newFile.setDirectory(parameters);
			newName=pdrBatcherTokenResolver.process(newName, srcFile);
			FileUtilities.renameFile(newFile.getDirectory() + "/" + newFile.getFilename(), newFile.getDirectory() + "/" + newName);
			newFile.setFilename(newName);
			ret.add(newFile);
		}
		
		return ret;
	}

}
