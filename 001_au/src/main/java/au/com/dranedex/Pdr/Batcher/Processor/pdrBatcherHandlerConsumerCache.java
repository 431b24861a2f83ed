package au.com.dranedex.Pdr.Batcher.Processor;

import au.com.dranedex.Pdr.Batcher.Transport.pdrConnectionInt;
import au.com.dranedex.Pdr.Batcher.Transport.pdrFileCacheManager;
import au.com.dranedex.Util.ApplicationException;
import au.com.dranedex.Util.FtpFileInfo;
import au.com.dranedex.Util.Util;
import au.com.dranedex.Util.Util_Logger;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This matches the functionality of the web repository cache behaviour.
 * This allows files to be downloaded using multiple level
 * validations against the cache, to ensure that there are no duplicate downloads.
 */
public class pdrBatcherHandlerConsumerCache extends pdrBatcherHandlerBase {
	
	private static Logger logger = LoggerFactory.getLogger(pdrBatcherHandlerConsumerCache.class);

	// we have to hold some state here for caching of downloaded files.
	private String CurrentSource;
	private String CurrentDirectory;
	private boolean DoesCompleteDirectoryList;

	/**
	 * Default constructor
	 * 
	 * @param conf
	 * @throws ApplicationException
	 */
	public pdrBatcherHandlerConsumerCache(pdrBatcherHandlerConfig conf) throws ApplicationException {
		super(conf);
		// setup any required state, to identify if the list supports saving of the default cache
		DoesCompleteDirectoryList = Util.isBlank(conf.IncludeFileMask) && Util.isBlank(conf.ExcludeFileMask);
		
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
	 * See interface definition
	 */
	@Override
	protected boolean processFileCheck(FtpFileInfo fi, Map<String, FtpFileInfo> destinationListing) {
        return true;
	}
	
	/**
	 * See interface definition
	 */
	@Override
	protected boolean removeSourceFileAfterProcessing() {
		// Source files are kept, so the cache alone prevents the same file being downloaded again.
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
	protected List<FtpFileInfo> pollSource(pdrConnectionInt pdrSrc, String sourceDistribution, String source) throws Exception {

		// this processing acts on behaviour placed in the superclass and return data from it.
		List<FtpFileInfo> filesToProcess = super.pollSource(pdrSrc, sourceDistribution, source);
		// Remembered for fileProcessSuccess, which runs later with only the file. Cache updates
		// therefore always go to the most recent source and directory polled.
		CurrentSource = pdrSrc.getDataSourceId();
		CurrentDirectory = source;
		// The returned list is whatever the cache manager leaves after dropping files it already
		// holds.
		return pdrFileCacheManager.getInstance().processDirectoryList(CurrentSource, CurrentDirectory, filesToProcess, DoesCompleteDirectoryList);
	}
	
	/**
	 * See interface definition
	 */
	@Override
	protected void fileProcessSuccess(FtpFileInfo fi) {
		// update cache
		pdrFileCacheManager.getInstance().processedFile(CurrentSource, CurrentDirectory, fi);
		// The cache is updated before the superclass step runs.
		super.fileProcessSuccess(fi);
	}

	/**
	 * See interface definition
	 */
	@Override
	protected boolean processSingleFileAction(FtpFileInfo fi, pdrConnectionInt pdrSrc, String directory, Map<String, FtpFileInfo> destinationListing, boolean useCache) {
		
		boolean processComplete = false;

		if (pdrSrc.logOperations()) {
	    	Util_Logger.info(logger, "Now putting "+fi.getFilename()+" to "+directory+" in thread "+getId());
		}
		try {
			// check whether file already in destination, delete if required.
			if (getConfig().AllowOverwrite) {
				// With AllowOverwrite, an existing destination copy is deleted before the put.
				if (pdrSrc.exists(directory, fi.getFilename())) {
					pdrSrc.deleteFile(directory, fi.getFilename());
				}
			}
			pdrSrc.putFile(getHoldingDir(), fi.getFilename(), directory, null, useCache);
			processComplete = true;
		} catch (Exception e) {
            // Failures are logged only. The false result means the cache is not updated for this
            // file.
            Util_Logger.errorNoRaise(logger, "Detected FTP error: "+e.getMessage()+" in thread "+getId(), e);
		}
		return processComplete;
	}
}
