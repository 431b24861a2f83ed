/*
 * Downloads one remote file into a local holding directory and returns a record of it that points
 * at that directory, or null when the download or the optional integrity check fails. If the
 * listing lacked a modified date or a size, getSourceFile fills them in from the transfer and from
 * the local copy. When the integrity flag is set, an extension-specific validator decides whether
 * the download is kept, and a failed file is deleted from the holding directory.
 * transformSourceFile hands a downloaded file and the translation list to pdrFileTranslationUtil,
 * using the same holding directory.
 */
package au.com.dranedex.Pdr.Batcher.Processor.Util;

import au.com.dranedex.Pdr.Batcher.Translation.pdrFileTranslationInt;
import au.com.dranedex.Pdr.Batcher.Translation.pdrFileTranslationUtil;
import au.com.dranedex.Pdr.Batcher.Transport.pdrConnectionInt;
import au.com.dranedex.Pdr.Batcher.Validator.pdrFileValidatorFactory;
import au.com.dranedex.Pdr.Batcher.Validator.pdrFileValidatorInt;
import au.com.dranedex.Util.ApplicationException;
import au.com.dranedex.Util.FtpException;
import au.com.dranedex.Util.FtpFileInfo;
import au.com.dranedex.Util.Util_Logger;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class pdrBatcherHandlerDownloadFile {
	
	private static Logger logger = LoggerFactory.getLogger(pdrBatcherHandlerDownloadFile.class);

	private String itsHoldingDir;
	private boolean itsCheckFileIntegrity;

	public pdrBatcherHandlerDownloadFile(String holdingDir, boolean checkFileIntegrity) {
		
		itsHoldingDir = holdingDir;
		itsCheckFileIntegrity = checkFileIntegrity;
	}

	public FtpFileInfo getSourceFile(pdrConnectionInt pci, String sourceDir, FtpFileInfo fii, List<pdrFileTranslationInt> ltr, int threadId) throws ApplicationException {

		FtpFileInfo ftpFileInfo = null;
		
    	if (pci.logOperations())
            Util_Logger.info(logger, "Now getting " + fii.getFilename() + " from " + sourceDir + " in thread " + threadId);

		try {
			// The listed modified date is passed to getFile. The date that getFile returns is
			// written back only when the listing had no date, so a date that is already known is
			// never overwritten.
			Date fileDate = pci.getFile(sourceDir, itsHoldingDir, fii.getFilename(), fii.getModifiedDate());
			if (fii.getModifiedDate() == null && fileDate != null)
				fii.setModifiedDate(fileDate, true);
			// The size is taken from the local copy's length only when it was unknown and the file
			// is present in the holding directory.
			if (fii.getSize() == null) {
				File localFile = new File(itsHoldingDir, fii.getFilename());
				if (localFile.exists()) 
					fii.setSize(localFile.length());
			}
			// The date and size set above go on fii itself, but the directory change is made only
			// on the object that clone returns.
			ftpFileInfo = (FtpFileInfo)fii.clone();
			ftpFileInfo.setDirectory(itsHoldingDir);
		} catch (FtpException ftpEx) {
			// Reply code 550 is logged at debug level as contention, and other FTP errors at error
			// level. Because no exception is rethrown, a failure before the clone leaves
			// ftpFileInfo null and the method returns null.
			if (ftpEx.getReplyCode() == 550) // file contention error
				Util_Logger.debug(logger, "Detected FTP get file contention error: " + ftpEx.getReplyCode() + ", " + ftpEx.getMessage() + " in thread " + threadId);
			else
				Util_Logger.error(logger, "Detected FTP error: " + ftpEx.getMessage() + " in thread " + threadId, ftpEx);
		} catch (Exception ex) {
			Util_Logger.error(logger, "Detected FTP error: " + ex.getMessage() + " in thread " + threadId, ex);
		}
		
		FtpFileInfo retFtpFileInfo = null;
		// With no download the result is null. With checking off, the copy is returned as is. With
		// checking on, the copy is returned only if checkFileIntegrity passes.
		if (ftpFileInfo == null) {
//			Do nothing
		} else if (!itsCheckFileIntegrity)                                        						// check off
			retFtpFileInfo = ftpFileInfo;
		else if (checkFileIntegrity(ftpFileInfo, threadId))	    										// check on and correct
			retFtpFileInfo = ftpFileInfo;
		
		return retFtpFileInfo;
	}
	
	public List<FtpFileInfo> transformSourceFile(FtpFileInfo sourceFile, List<pdrFileTranslationInt> ltr, int threadId) throws ApplicationException {
		
		return pdrFileTranslationUtil.transformSourceFile(sourceFile, ltr, itsHoldingDir, threadId);
	}
	
	/**
	 * The validator is looked up by file extension. With no validator the file passes. If the
	 * lookup or the validator throws, the exception is logged and fileintegrity is still true, so
	 * the file counts as correct.
	 */
	private boolean checkFileIntegrity(FtpFileInfo fii, int threadId){

		boolean fileintegrity = true;
		pdrFileValidatorFactory factory = pdrFileValidatorFactory.getInstance();
		try {
			pdrFileValidatorInt validator = factory.getValidator(fii.getExtension());
			if (validator != null){
				File localFile = new File(fii.getDirectory(), fii.getFilename());
				fileintegrity = validator.checkFileIntegrity(localFile, threadId);
				if (!fileintegrity) {
					try {
					    // Any failure to delete the rejected file is ignored, and the method still
					    // returns false.
					    localFile.delete();
					} catch (Exception ex) {
					}
				}
			}
		} catch (Exception e){
			Util_Logger.warning(logger, "Error validating file " + fii.getFilename() + ", assuming correct: " + e.getMessage(), e);
		}
		
		return fileintegrity;
	}
}
