/*
 * Deletes source files that are older than a retention period, using the base handler's poll
 * cycle. Nothing is downloaded, no destination listing is fetched, and each selected source file
 * is removed after processing. startPollCycle computes the cutoff time, processFileCheck selects
 * the files modified before it, processSingleFileAction only counts them, and completePollCycle
 * logs the total. If the retention is not positive, no cutoff is ever set and no file is selected.
 */
package au.com.dranedex.Pdr.Batcher.Processor;

import au.com.dranedex.Pdr.Batcher.Transport.pdrConnectionInt;
import au.com.dranedex.Util.ApplicationException;
import au.com.dranedex.Util.FtpFileInfo;
import au.com.dranedex.Util.Util;
import au.com.dranedex.Util.Util_Logger;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class pdrBatcherHandlerPurge extends pdrBatcherHandlerBase {
	
	private static Logger logger = LoggerFactory.getLogger(pdrBatcherHandlerPurge.class);

	private int itsRetentionTimeMins;
	private int itsRemovedFileCount;
	private Date itsPurgeBeforeDate;

	public pdrBatcherHandlerPurge(pdrBatcherHandlerConfig itsHandlerConfig) throws ApplicationException {
		super(itsHandlerConfig);
		itsRetentionTimeMins = itsHandlerConfig.RetentionTimeMins;
	}
	
	@Override
	protected boolean requiresDestinationDirectoryListing() {
		return false;
	}
	
	@Override
	protected boolean logDirectoryEntry() {
		return false;
	}
	
	@Override
	protected boolean removeSourceFileAfterProcessing() {
		return true;
	}

	@Override
	protected boolean downloadSourceFile() {
		return false;
	}
	
	@Override
	protected void startPollCycle(String directory) {
		itsRemovedFileCount = 0;
		if (itsRetentionTimeMins > 0) 
			itsPurgeBeforeDate = Util.dateOffset(new Date(), -itsRetentionTimeMins, Calendar.MINUTE);
		else 
			Util_Logger.warning(logger, "Retention time is not defined for purging thread " + this.getId());
	}

	@Override
	protected void completePollCycle(String directory) {
		if (itsRemovedFileCount > 0) {
			Util_Logger.info(logger, "Purged " + itsRemovedFileCount + " files from directory " + directory + " with last modified date < " + 
						Util.dateToStr(itsPurgeBeforeDate, "dd-MM-yyyy HH:mm:ss"));
			// The count is reset here and again at the start of each cycle.
			itsRemovedFileCount = 0;
		}
	}
	
	@Override
	protected void startPollCycleDirectory(String directory) {
	}
	
	@Override
	protected boolean processFileCheck(FtpFileInfo currentSourceFileInfo, Map<String, FtpFileInfo> destFiles) {
		boolean purge = false;
		if (itsPurgeBeforeDate != null) {
			if ((currentSourceFileInfo != null) && currentSourceFileInfo.getModifiedDate().before(itsPurgeBeforeDate)) {
				purge = true;
			}
		}
		return purge;
	}
	
	@Override
	protected boolean processSingleFileAction(FtpFileInfo info, pdrConnectionInt pci, String destDir, Map<String, FtpFileInfo> destFiles, boolean connectionTest) {
		// counted once, on the last destination
		if (connectionTest)
			itsRemovedFileCount++;
		// This returns true for every file; only calls with connectionTest set add to the count.
		return true;
	}
}
