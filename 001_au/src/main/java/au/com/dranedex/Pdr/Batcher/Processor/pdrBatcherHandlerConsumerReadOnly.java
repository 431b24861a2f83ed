package au.com.dranedex.Pdr.Batcher.Processor;

import au.com.dranedex.Pdr.Batcher.Transport.pdrConnectionInt;
import au.com.dranedex.Pdr.Batcher.Transport.pdrFileWebManager;
import au.com.dranedex.Util.ApplicationException;
import au.com.dranedex.Util.FtpFileComparatorManager;
import au.com.dranedex.Util.FtpFileInfo;
import au.com.dranedex.Util.Util_Logger;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The advanced consumer process.  This
 * process simulates the behaviour of the WWW cache for downloading files 
 * automatically.  
 */
public class pdrBatcherHandlerConsumerReadOnly extends pdrBatcherHandlerBase {
	
	private static Logger logger = LoggerFactory.getLogger(pdrBatcherHandlerConsumerReadOnly.class);

	/**
	 * Default constructor
	 * 
	 * @param conf
	 * @throws ApplicationException
	 */
	public pdrBatcherHandlerConsumerReadOnly(pdrBatcherHandlerConfig conf) throws ApplicationException {
		super(conf);
		
	}

	/**
	 * See interface definition
	 */
	@Override
	protected boolean requiresDestinationDirectoryListing() {
		return false;
	}

	/**
	 * See interface definition
	 */
	@Override
	protected boolean logDirectoryEntry() {
		return true;
	}
	
	/**
	 * Utility method crafted to generate cache entry compatible with superclass method.
	 * 
	 * @param fi
	 * @return
	 */
	private String getSourceDirCacheEntry(FtpFileInfo fi) {
		// The cache key is the file's own directory, not the polled source argument.
		return fi.getDirectory();
	}
	
	/**
	 * This doesn't use the superclass cache, so it adjusts based on its own rules
	 */
	@Override
	protected boolean processFileCheck(FtpFileInfo fi, Map<String, FtpFileInfo> destinationListing) {
		// The download decision rests entirely on the web manager's cache for this source,
		// delivery, directory, name and modified date. The destination listing is ignored.
		return pdrFileWebManager.getInstance().processFile(getDataSourceId(), getDelivery(), getSourceDirCacheEntry(fi), fi.getFilename(), fi.getModifiedDate());
	}
	
	/**
	 * See interface definition
	 */
	@Override
	protected boolean removeSourceFileAfterProcessing() {
		// Files stay on the source, so the web cache is what prevents repeat downloads.
		return false;
	}
	
	/**
	 * See interface definition
	 */
	@Override
	protected boolean downloadSourceFile() {
		// download files
		return true;
	}
	
	/**
	 * See interface definition
	 */
	@Override
	protected void startPollCycle(String sourceDistribution) {
		// dummy implementation
	}
	
	/**
	 * See interface definition
	 */
	@Override
	protected void completePollCycle(String sourceDistribution) {
		// dummy implementation
	}

	/**
	 * See interface definition
	 */
	@Override
	protected void startPollCycleDirectory(String directoryName) {
		// dummy implementation
	}

	/**
	 * See interface definition
	 */
	@Override
	protected List<FtpFileInfo> pollSource(pdrConnectionInt pdrSrc, String sourceDistribution, String directorySource) throws Exception {
		
		// we now have to take into account the oddity of the download scheme.
		// This involves three concepts:
		// Sort File List
		// Cache Loop Until First File is Reached
		// File Processing Loop Until Cache Handles File.
		
		// sort the file list and remove any already cached files.
		List<FtpFileInfo> filesToProcess = super.pollSource(pdrSrc, sourceDistribution, directorySource);
		// Oldest first when the connection reports timestamps, otherwise by name. The BACKUP step
		// below relies on this order.
		if (pdrSrc.supportsFileTimestamps()) {
			// actually sorted by date and size
			Collections.sort(filesToProcess, FtpFileComparatorManager.getComparator("OLDEST"));
		} else {
			// sort by name
			Collections.sort(filesToProcess, FtpFileComparatorManager.getComparator("NAME"));
		}
		
		// Delivery name is compared ignoring case. A null delivery would throw here.
		if (getDelivery().equalsIgnoreCase("BACKUP")) {
			// have to reset the cache position to the last possible file as the 
			// BACKUP will always be the penultimate file
			FtpFileInfo DefaultCacheFile = null;
			// Needs at least two files. With five sorted files, index 3, the second-last, becomes
			// the default position. With zero or one file the position is left unchanged.
			if (filesToProcess.size()>1) {
				// backup
				DefaultCacheFile = filesToProcess.get(filesToProcess.size()-2);
			}
			if (DefaultCacheFile!=null) {
				// good we have one to use
				pdrFileWebManager.getInstance().setDefaultCachePosition(getDataSourceId(), getDelivery(), getSourceDirCacheEntry(DefaultCacheFile), DefaultCacheFile.getFilename(), DefaultCacheFile.getModifiedDate());
			}
		}
		return filesToProcess;
	}
	
	/**
	 * See interface definition
	 */
	@Override
	protected void fileProcessSuccess(FtpFileInfo fi) {
		// update cache
		pdrFileWebManager.getInstance().updateCache(getDataSourceId(), getDelivery(), 
				getSourceDirCacheEntry(fi), fi.getFilename(), fi.getModifiedDate());
		// The cache is updated only after a successful transfer, so a failed file is offered again
		// next poll.
		super.fileProcessSuccess(fi);
	}

	/**
	 * See interface definition
	 */
	@Override
	protected boolean processSingleFileAction(FtpFileInfo fi, pdrConnectionInt pdrSrc, String directoryDestination, Map<String, FtpFileInfo> destinationListing, boolean useCache) {
		
		boolean processComplete = false;

		if (pdrSrc.logOperations()) {
	    	Util_Logger.info(logger, "Now putting "+fi.getFilename()+" to "+directoryDestination+" in thread "+getId());
		}
		try {
			// check whether file already in destination, delete if required.
			if (getConfig().AllowOverwrite) {
				if (pdrSrc.exists(directoryDestination, fi.getFilename())) {
					pdrSrc.deleteFile(directoryDestination, fi.getFilename());
				}
			}
			pdrSrc.putFile(getHoldingDir(), fi.getFilename(), directoryDestination, null, useCache);
			processComplete = true;
		} catch (Exception e) {
            // Logged and swallowed. A false result leaves the cache unchanged for this file.
            Util_Logger.errorNoRaise(logger, "Detected FTP error: "+e.getMessage()+" in thread "+getId(), e);
		}
		return processComplete;
	}
}
