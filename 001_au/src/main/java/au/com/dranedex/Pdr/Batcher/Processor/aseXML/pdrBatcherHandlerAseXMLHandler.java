/*
 * Runs one pass of send and receive work for a data source, from listings of the remote inbox and
 * outbox, a stop box and per-folder local inbox and outbox listings. The constructor rebuilds each
 * listing keyed by uppercase name, and reduces the stop box to the part of each name before the
 * first underscore, mapped to its modified date. processSend walks the local inbox files and
 * dispatches each one by its SENDING, ZIP or SENT extension, limiting new ZIP sends with a
 * watermark. processReceive handles ZIP files in the remote outbox first and then every file in
 * the remote inbox. Each file is processed only after the lock manager's addTask for its name
 * returns true, and that task is deleted in a finally block.
 */
package au.com.dranedex.Pdr.Batcher.Processor.aseXML;

import au.com.dranedex.Pdr.Batcher.Processor.aseXML.Process.pdrBatcherHandlerAseXMLProcessReceiveAck;
import au.com.dranedex.Pdr.Batcher.Processor.aseXML.Process.pdrBatcherHandlerAseXMLProcessReceiveZip;
import au.com.dranedex.Pdr.Batcher.Processor.aseXML.Process.pdrBatcherHandlerAseXMLProcessSend;
import au.com.dranedex.Pdr.Batcher.Processor.aseXML.Process.pdrBatcherHandlerAseXMLProcessSending;
import au.com.dranedex.Pdr.Batcher.Processor.aseXML.Process.pdrBatcherHandlerAseXMLProcessSent;
import au.com.dranedex.Pdr.Batcher.Processor.aseXML.Xml.BatcherDOMParserFactory;
import au.com.dranedex.Pdr.Batcher.Processor.aseXML.Xml.ProcessWatermark;
import au.com.dranedex.Pdr.Batcher.Translation.pdrFileTranslationInt;
import au.com.dranedex.Pdr.Batcher.Transport.pdrConnectionInt;
import au.com.dranedex.Pdr.Common.pdrLockManager;
import au.com.dranedex.Util.FtpFileInfo;
import au.com.dranedex.Util.Util;
import au.com.dranedex.Util.Util_Logger;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class pdrBatcherHandlerAseXMLHandler {
	
	/**
	 * These are file-state extensions and acknowledgement kinds; comparisons of extensions in this
	 * class ignore case.
	 */
	public static final String STATE_TMP = "TMP";
	
	public static final String STATE_ZIP = "ZIP";
	
	public static final String STATE_SENDING = "SENDING";

	public static final String STATE_SENT = "SENT";
	
	public static final String STATE_DONE = "DONE";
	
	public static final String STATE_NACK = "nack";
	
	public static final String STATE_RESEND = "RESEND";
	
	public static final String STATE_ACK = "ack";
	
	public static final String POSITIVE_ACK = "Positive";
	
	public static final String NEGATIVE_ACK = "Negative";
	
	public static final String RESEND_ACK = "Resend";
	
	private static Logger logger = LoggerFactory.getLogger(pdrBatcherHandlerAseXMLHandler.class);
	
	private int itsId;
	
	private String itsDataSource;
	
	private String itsAemoDirInbox;
	
	private String itsAemoDirOutbox;
	
	private Map<String, FtpFileInfo> itsAemoDirInboxListing;
	
	private Map<String, FtpFileInfo> itsAemoDirOutboxListing;
	
	private Map<String, Date> itsAemoStopbox;
	
	private Map<String, Map<String, FtpFileInfo>> itsLocalDirInboxListing;
	
	private Map<String, Map<String, FtpFileInfo>> itsLocalDirOutboxListing;
	                          
	public pdrBatcherHandlerAseXMLHandler(int id, List<pdrFileTranslationInt> ltr, String dataSource, String aemoDirInbox, Map<String, FtpFileInfo> aemoDirInboxListing,
												   String aemoDirOutbox, Map<String, FtpFileInfo> aemoDirOutboxListing, Map<String, FtpFileInfo> aemoStopbox, 
												   Map<String, Map<String, FtpFileInfo>> localDirInboxListing, Map<String, Map<String, FtpFileInfo>> localDirOutboxListing) {
		
		itsId = id;
		
		itsDataSource = dataSource;
		
		itsAemoDirInbox = aemoDirInbox;
		// updateKeys builds new maps, so the caller's maps keep their original keys. If two names
		// differ only by case, whichever the HashMap iterates last wins.
		itsAemoDirInboxListing = updateKeys(aemoDirInboxListing);
		
		itsAemoDirOutbox = aemoDirOutbox;
		itsAemoDirOutboxListing = updateKeys(aemoDirOutboxListing);
		
		itsAemoStopbox = new HashMap<String, Date>();
		for (FtpFileInfo info : aemoStopbox.values()){
			// For example, a name of "ABC_001" is stored under "ABC". When several entries share a
			// prefix, the one iterated last supplies the date.
			String[] strName = info.getName().split("_");
			if (strName != null && strName.length > 0)
				itsAemoStopbox.put(strName[0], info.getModifiedDate());
		}
		
		itsLocalDirInboxListing = new HashMap<String, Map<String, FtpFileInfo>>();
		// Only the file names inside each folder are uppercased; the folder keys are kept as
		// given.
		for (String upName : localDirInboxListing.keySet()) {
			Map<String, FtpFileInfo> localDirListing = localDirInboxListing.get(upName);
			itsLocalDirInboxListing.put(upName, updateKeys(localDirListing));
		}
		
		itsLocalDirOutboxListing = new HashMap<String, Map<String, FtpFileInfo>>();
		for (String upName : localDirOutboxListing.keySet()) {
			Map<String, FtpFileInfo> localDirListing = localDirOutboxListing.get(upName);
			itsLocalDirOutboxListing.put(upName, updateKeys(localDirListing));
		}
	}
	
	private  Map<String,  FtpFileInfo> updateKeys(Map<String,  FtpFileInfo> list) {
		Map<String, FtpFileInfo> upList = new HashMap<String, FtpFileInfo>();
		for (String strKey : list.keySet())
			upList.put(strKey.toUpperCase(), list.get(strKey));
		return upList;
	}
	
	public void processSend(pdrConnectionInt aemoConn, pdrConnectionInt localConn, List<pdrFileTranslationInt> ltr) throws Exception {
		
		pdrLockManager lockMgr = pdrLockManager.getInstance();
		
		// With a watermark, limit stays 0 unless the remote inbox holds fewer files than the low
		// mark, and then it is the high mark minus that count. For example, with a low mark of 10,
		// a high mark of 50 and 4 files, limit is 46; with 12 files it is 0, and no new ZIP is
		// sent this pass.
		int limit = 0;
		
		ProcessWatermark pwm = BatcherDOMParserFactory.getInstance().getProcessWatermark(itsDataSource);
		if (pwm != null) {
			if (itsAemoDirInboxListing.size() < pwm.getInboxLowMark())
				limit = pwm.getInboxHighMark() - itsAemoDirInboxListing.size();
		} else
			limit = 1000000; // no watermark configured, effectively unlimited
		
		// The counter spans all local folders, and only ZIP sends increase it.
		int sending = 0;
		for (String upName : itsLocalDirInboxListing.keySet()) {
			Map<String, FtpFileInfo> localDirListing = itsLocalDirInboxListing.get(upName);
			Set<String> sendable = localDirListing.keySet();
			for (String strName : sendable) {
				
				FtpFileInfo info = localDirListing.get(strName);
				if (info.isDirectory())
					continue;
				
				// A file whose task cannot be added is skipped. deleteTask runs only for tasks
				// that this loop added, even when processing throws. Each error is logged without
				// being rethrown, so one bad file does not stop the loop.
				if (lockMgr.addTask(info.getName())) {
					try {
						if (Util.noNull(info.getExtension()).equalsIgnoreCase(STATE_SENDING))
							new pdrBatcherHandlerAseXMLProcessSending(itsId).process(aemoConn, localConn, info, ltr);
						else if (Util.noNull(info.getExtension()).equalsIgnoreCase(STATE_ZIP)) {
							// A ZIP file found after the limit is reached is not processed in this
							// pass.
							if (sending < limit) {
								new pdrBatcherHandlerAseXMLProcessSend(itsDataSource, itsAemoDirInbox, itsAemoStopbox, itsId).process(aemoConn, localConn, info, ltr);
								sending++;
							}
						}
						else if (Util.noNull(info.getExtension()).equalsIgnoreCase(STATE_SENT))
							new pdrBatcherHandlerAseXMLProcessSent(itsDataSource, itsAemoDirInbox, itsAemoDirOutbox, itsAemoDirOutboxListing, itsId).process(aemoConn, localConn, info, ltr);
					}
					catch (Exception ex) {
						Util_Logger.errorNoRaise(logger, "Error processing file: "+info.getFilename() + ": " + ex.getMessage(), ex);
					}
					finally {
						lockMgr.deleteTask(info.getName());
					}
				}
			}
		}
	}
	
	/**
	 * A directory is never treated as a ZIP file.
	 */
	private boolean isZip(FtpFileInfo info){
		boolean isZip = false;
		if (!info.isDirectory())
			isZip = Util.noNull(info.getExtension()).equalsIgnoreCase(STATE_ZIP);
		return isZip;
	}
	
	public void processReceive(pdrConnectionInt aemoConn, pdrConnectionInt localConn, List<pdrFileTranslationInt> ltr) throws Exception {

		pdrLockManager lockMgr = pdrLockManager.getInstance();
	
		// The same itsAemoDirOutboxListing map is passed to both the ZIP receive and the
		// acknowledgement receive below.
		for (FtpFileInfo info : itsAemoDirOutboxListing.values()) {
			if (!isZip(info))
				continue;
			if ((lockMgr.addTask(info.getName()))) {
				try {
					new pdrBatcherHandlerAseXMLProcessReceiveZip(itsDataSource, itsAemoDirInbox, itsAemoDirOutbox, itsLocalDirOutboxListing, itsId).process(aemoConn, localConn, info, ltr);
				}
				catch (Exception ex) {
					Util_Logger.errorNoRaise(logger, "Error processing file: "+info.getFilename() + ": " + ex.getMessage(), ex);
				}
				finally {
					lockMgr.deleteTask(info.getName());
				}
			}
		}
		
		// Every non-directory file in the remote inbox goes to the acknowledgement process,
		// whatever its extension.
		for (FtpFileInfo info : itsAemoDirInboxListing.values()) {
			if (info.isDirectory())
				continue;
			if ((lockMgr.addTask(info.getName()))) {
				try {
					new pdrBatcherHandlerAseXMLProcessReceiveAck(itsAemoDirOutboxListing, itsId).process(aemoConn, localConn, info, ltr);
				}
				catch (Exception ex) {
					Util_Logger.errorNoRaise(logger, "Error processing file: "+info.getFilename() + ": " + ex.getMessage(), ex);
				}
				finally {
					lockMgr.deleteTask(info.getName());
				}
			}
		}
	}
}
