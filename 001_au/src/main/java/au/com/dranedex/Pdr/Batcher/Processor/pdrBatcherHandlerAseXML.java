package au.com.dranedex.Pdr.Batcher.Processor;

import au.com.dranedex.Pdr.Batcher.Processor.aseXML.Xml.BatcherDOMParserFactory;
import au.com.dranedex.Pdr.Batcher.Processor.aseXML.pdrBatcherHandlerAseXMLHandler;
import au.com.dranedex.Pdr.Batcher.Transport.pdrConnectionInt;
import au.com.dranedex.Util.ApplicationException;
import au.com.dranedex.Util.FtpFileInfo;
import au.com.dranedex.Util.Util_Logger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the handler for AEMO aseXML transactions.  These have a specific
 * format and convention that requires processing outside the standard handler
 * behaviour.  
 */
public class pdrBatcherHandlerAseXML extends pdrBatcherHandlerBase {

	public static final String INBOX = "INBOX";
	
	public static final String OUTBOX = "OUTBOX";
	
	public static final String STOPBOX = "STOPBOX";
	
	private static Logger logger = LoggerFactory.getLogger(pdrBatcherHandlerAseXML.class);
	
	/**
	 * Full AEMO inbox directory name matching SubDirList
	 */
	private String itsAemoDirInbox;
	
	/**
	 * Full AEMO outbox directory name matching SubDirList
	 */
	private String itsAemoDirOutbox;
	
	/**
	 * Map of files in the aemo inbox
	 */
	private Map<String, FtpFileInfo> itsAemoDirInboxListing=new HashMap<String, FtpFileInfo>();
	
	/**
	 * Map of files in the aemo outbox
	 */
	private Map<String, FtpFileInfo> itsAemoDirOutboxListing=new HashMap<String, FtpFileInfo>(); 
	
	/**
	 * Map of files in the aemo stopbox
	 */
	private Map<String, FtpFileInfo> itsAemoDirStopboxListing=new HashMap<String, FtpFileInfo>(); 
	
	/** 
	 * Map of files in the local inboxes
	 */
	private Map<String, Map<String, FtpFileInfo>> itsLocalDirInboxListing=new HashMap<String, Map<String, FtpFileInfo>>();
	
	/**
	 * Map of files in the local outbox
	 */
	private Map<String, Map<String, FtpFileInfo>> itsLocalDirOutboxListing=new HashMap<String, Map<String, FtpFileInfo>>();
	
	/**
	 * Default constructor
	 * 
	 * @param conf
	 * @throws ApplicationException
	 */
	public pdrBatcherHandlerAseXML(pdrBatcherHandlerConfig conf) throws ApplicationException {
		super(conf);
		// A parser factory that fails to initialise is only logged. The handler is still
		// constructed and the failure shows up later, when files are parsed.
		if (!BatcherDOMParserFactory.getInstance().getAllOK()) {
			Util_Logger.error(logger, "Error initialising BatcherDOMParserFactory");
		}
	}
	
	/**
	 * See interface definition
	 */
	@Override
	protected void configOverride(pdrBatcherHandlerConfig config) {
		// force polling of the inbox and outbox sub directories
		config.SubDirList = Arrays.asList(new String[]{INBOX, OUTBOX});
		config.SubDirListDest = false;
		// Only the immediate INBOX and OUTBOX entries are polled. Nested directories never reach
		// the listings.
		config.DirectoryRecurse = false;
		// the listed files are not downloaded, so no translator may move them to the holding directory
		config.FileTranslator = null;
	}

	/**
	 * See interface definition
	 */
	@Override
	protected boolean requiresDestinationDirectoryListing() {
		// the aseXML handler does it's own dest listing
		return false;
	}

	/**
	 * See interface definition
	 */
	@Override
	protected boolean logDirectoryEntry() {
		return false;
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
		return false;
	}
	
	/**
	 * See interface definition
	 */
	@Override
	protected boolean downloadSourceFile() {
		// Files are only listed here, never downloaded. The aseXML handler moves them itself in
		// completePollCycle, working from the collected listings.
		return false;
	}
	
	/**
	 * See interface definition
	 */
	@Override
	protected void startPollCycle(String sourceDistribution) {
		// Starts each cycle with empty maps so entries from an earlier cycle cannot be processed
		// twice.
		clearDirectoryLists();
	}
	
	/**
	 * Clears all available file lists
	 */
	private void clearDirectoryLists() {
		itsAemoDirInboxListing.clear();
		itsAemoDirOutboxListing.clear();
		itsAemoDirStopboxListing.clear();
		itsLocalDirInboxListing.clear();
		itsLocalDirOutboxListing.clear();
	}
	
	/**
	 * See interface definition
	 */
	@Override
	protected void completePollCycle(String sourceDistribution) {
		// list files
		pdrConnectionInt pdrSrc = null;
		pdrConnectionInt pdrDest = null;
		try {
			pdrSrc = getSourceConnection();
			pdrDest = getDestinationConnection();
			// STOPBOX is not in SubDirList, so the base poll never lists it. It is listed directly
			// here instead.
			itsAemoDirStopboxListing = pdrSrc.listFiles(getSourceDir(sourceDistribution, STOPBOX), null);
			// Each destination directory for a box gets its own listing, keyed by the directory
			// name.
			for (String dir : getDestinationDir(INBOX)) {
				itsLocalDirInboxListing.put(dir, pdrDest.listFiles(dir, null));
			}
			for (String dir : getDestinationDir(OUTBOX)) {
				itsLocalDirOutboxListing.put(dir, pdrDest.listFiles(dir, null));
			}
			// process
			pdrBatcherHandlerAseXMLHandler handler = new pdrBatcherHandlerAseXMLHandler(
					getId(),
					getFileTranslator(),
					getConfig().DataSource,
					itsAemoDirInbox,
					itsAemoDirInboxListing,
					itsAemoDirOutbox,
					itsAemoDirOutboxListing,
					itsAemoDirStopboxListing,
					itsLocalDirInboxListing,
					itsLocalDirOutboxListing);
			handler.processSend(pdrSrc, pdrDest, getFileTranslator());
			handler.processReceive(pdrSrc, pdrDest, getFileTranslator());
		} catch (Exception e) {
			// Either connection may still be null if acquiring it was what failed. Any exception
			// from disconnecting is swallowed, so the original error is still logged.
			try {
				pdrSrc.disconnect();
			} catch (Exception e2) {
				// fail quietly
			}
			try {
				pdrDest.disconnect();
			} catch (Exception e2) {
				// fail quietly
			}
			Util_Logger.errorNoRaise(logger, "Detected exception processing aseXML files: "+e.getMessage(), e);
		} finally {
			// Connections are released on success and on failure alike.
			freeSourceConnection(pdrSrc);
			freeDestinationConnection(pdrDest);
		}
		// Cleared again after processing so the maps do not hold file entries between cycles.
		clearDirectoryLists();
	}

	/**
	 * See interface definition
	 */
	@Override
	protected void startPollCycleDirectory(String directoryName) {
		// The suffix test ignores case. A directory ending in neither box leaves both fields at
		// their previous values, because clearDirectoryLists does not reset them.
		if (directoryName.toUpperCase().endsWith(INBOX)) {
			itsAemoDirInbox = directoryName;
		}
		if (directoryName.toUpperCase().endsWith(OUTBOX)) {
			itsAemoDirOutbox = directoryName;
		}
	}

	/**
	 * See interface definition
	 */
	@Override
	protected boolean processSingleFileAction(FtpFileInfo fi, pdrConnectionInt pdrSrc, String destination, Map<String, FtpFileInfo> destinationListing, boolean useCache) {
		
		if (fi.getDirectory().toUpperCase().endsWith(INBOX)) {
			// Keyed by filename, so a second file with the same name in a box replaces the first.
			itsAemoDirInboxListing.put(fi.getFilename(), fi);
		}
		if (fi.getDirectory().toUpperCase().endsWith(OUTBOX)) {
			itsAemoDirOutboxListing.put(fi.getFilename(), fi);
		}
		
		// Always reports the file as not transferred. Files are only recorded here for
		// completePollCycle to act on.
		return false;
	}
}
