/*
 * Copies files from a source to destinations when the destination lacks them or holds an older
 * copy. The base handler downloads each source file into the holding directory, and it is put from
 * there. The source file is never removed, and a destination listing is required so that dates can
 * be compared.
 */
package au.com.dranedex.Pdr.Batcher.Processor;

import au.com.dranedex.Pdr.Batcher.Transport.pdrConnectionInt;
import au.com.dranedex.Util.ApplicationException;
import au.com.dranedex.Util.FtpFileInfo;
import au.com.dranedex.Util.Util_Logger;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class pdrBatcherHandlerSynchronise extends pdrBatcherHandlerBase {
	
	private static Logger logger = LoggerFactory.getLogger(pdrBatcherHandlerSynchronise.class);

	public pdrBatcherHandlerSynchronise(pdrBatcherHandlerConfig itsHandlerConfig) throws ApplicationException {
		super(itsHandlerConfig);
	}
	
	@Override
	protected boolean requiresDestinationDirectoryListing() {
		return true;
	}

	@Override
	protected boolean logDirectoryEntry() {
		return false;
	}
	
	@Override
	protected boolean removeSourceFileAfterProcessing() {
		return false;
	}

	@Override
	protected boolean downloadSourceFile() {
		return true;
	}
	
	@Override
	protected void startPollCycle(String directory) {
	}

	@Override
	protected void completePollCycle(String directory) {
	}
	
	@Override
	protected void startPollCycleDirectory(String directory) {
	}
	
	@Override
	protected boolean processFileCheck(FtpFileInfo currentSourceFileInfo, Map<String, FtpFileInfo> destFiles) {
		boolean found = false;
		// The lookup is by file name. For example, a destination copy modified at 09:00 is
		// replaced by a source modified at 10:00, but equal dates mean no copy, because before is
		// strict.
		FtpFileInfo destFile = destFiles.get(currentSourceFileInfo.getFilename());
		if (destFile == null) {
			found = true;
		} else if (destFile.getModifiedDate().before(currentSourceFileInfo.getModifiedDate())) {
			found = true;
		}
		return found;
	}
	
	@Override
	protected boolean processSingleFileAction(FtpFileInfo info, pdrConnectionInt pci, String destDir, Map<String, FtpFileInfo> destFiles, boolean connectionTest) {
		boolean doNotDeleteFile = false;

		FtpFileInfo destFile = destFiles.get(info.getFilename());
		
    	if (pci.logOperations())
            Util_Logger.info(logger, "Now putting "+info.getFilename()+" to "+destDir+" in thread "+this.getId());

		try {
			// An existing destination file is deleted before the new copy is put.
			if (destFile != null) {
				Util_Logger.info(logger, "Deleting destination file" + destDir + ":" + info.getFilename());
				pci.deleteFile(destDir, info.getFilename());
			}
			pci.putFile(getHoldingDir(), info.getFilename(), destDir, info.getModifiedDate(), false);
			// This is set only once the delete, when needed, and the put have both completed
			// without throwing; any exception is logged and the method returns false.
			doNotDeleteFile = true;
		} catch (Exception ftpEx) {
			Util_Logger.errorNoRaise(logger, "Detected FTP error: " + ftpEx.getMessage() + " in thread " + this.getId(), ftpEx);
		}

		return doNotDeleteFile;
	}
}
