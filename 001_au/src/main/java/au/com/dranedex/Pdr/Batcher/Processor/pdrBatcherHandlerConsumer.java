package au.com.dranedex.Pdr.Batcher.Processor;

import au.com.dranedex.Pdr.Batcher.Transport.pdrConnectionInt;
import au.com.dranedex.Util.ApplicationException;
import au.com.dranedex.Util.FtpFileInfo;
import au.com.dranedex.Util.Util_Logger;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Processor class for consumer operations. This is the standard PDR style operation.
 */
public class pdrBatcherHandlerConsumer extends pdrBatcherHandlerBase {
	
	private static Logger logger = LoggerFactory.getLogger(pdrBatcherHandlerConsumer.class);

	/**
	 * Default constructor
	 * 
	 * @param conf
	 * @throws ApplicationException
	 */
	public pdrBatcherHandlerConsumer(pdrBatcherHandlerConfig conf) throws ApplicationException {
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
		// The source copy is removed once the file has been processed.
		return true;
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
	protected boolean processSingleFileAction(FtpFileInfo fi, pdrConnectionInt pdrSrc, String directory, Map<String, FtpFileInfo> destinationListing, boolean useCache) {
		
		boolean processComplete = false;

		// Logging is controlled by the connection, not by this handler.
		if (pdrSrc.logOperations()) {
	    	Util_Logger.info(logger, "Now putting "+fi.getFilename()+" to "+directory+" in thread "+getId());
		}
		try {
			// check whether file already in destination, delete if required.
			if (getConfig().AllowOverwrite) {
				if (pdrSrc.exists(directory, fi.getFilename())) {
					pdrSrc.deleteFile(directory, fi.getFilename());
				}
			}
			// The upload source is the holding directory, where the downloaded file was staged.
			pdrSrc.putFile(getHoldingDir(), fi.getFilename(), directory, null, useCache);
			processComplete = true;
		} catch (Exception e) {
            // Errors are logged and not rethrown. The caller sees only the false result.
            Util_Logger.errorNoRaise(logger, "Detected FTP error: "+e.getMessage()+" in thread "+getId(), e);
		}
		return processComplete;
	}
}
