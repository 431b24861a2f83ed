package au.com.dranedex.Pdr.Batcher.Processor.aseXML.Process;

import au.com.dranedex.Pdr.Batcher.Processor.Util.pdrBatcherHandlerDownloadFile;
import au.com.dranedex.Pdr.Batcher.Processor.aseXML.Xml.AckFileParser;
import au.com.dranedex.Pdr.Batcher.Translation.pdrFileTranslationInt;
import au.com.dranedex.Pdr.Batcher.Transport.pdrConnectionInt;
import au.com.dranedex.Pdr.Batcher.pdrBatcher;
import au.com.dranedex.Util.FtpFileInfo;
import au.com.dranedex.Util.Util;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Completes a sent file once its ack appears in the AEMO outbox. The files are moved into a folder
 * chosen by ack status, and the ZIP is cleared from the AEMO inbox.
 */
public class pdrBatcherHandlerAseXMLProcessSent
    extends pdrBatcherHandlerAseXMLProcessBase
    implements pdrBatcherHandlerAseXMLProcessInt {
    private String itsHoldingDir;
    private String itsDataSource;
    private String itsAemoDirInbox;
    private String itsAemoDirOutbox;
    private Map<String, FtpFileInfo> itsAemoDirOutboxListing;

    public pdrBatcherHandlerAseXMLProcessSent(String aDataSource,
                                              String aInboxDir,
                                              String aOutboxDir,
                                              Map<String, FtpFileInfo> aRemoteDirOutboxListing,
                                              int aThreadId) throws Exception {
        super(aThreadId);
        itsDataSource = aDataSource;
        itsAemoDirInbox = aInboxDir;
        itsAemoDirOutbox = aOutboxDir;
        itsAemoDirOutboxListing = aRemoteDirOutboxListing;
        itsHoldingDir = Util.getProperty(pdrBatcher.PROPERTIES_FILE, "batcher_holding_dir");
    }

    // Do any internal processing for this process class.
    @Override
    public void doProcessing(pdrConnectionInt aPbFtp,
                             pdrConnectionInt aPbItc,
                             FtpFileInfo aSourceFile,
                             List<pdrFileTranslationInt> aTranslations) throws Exception {
        // Determine the ack and ZIP file names for this file, and check if the ack file is in the AEMO outbox listing.
        String ackFilename = calcFilename(aSourceFile, "ack");
        String zipFilename = calcFilename(aSourceFile, "ZIP");
        // The lookup upper-cases "name.ack", so listing keys must be upper case. With no ack
        // listed, nothing is done for this file.
        FtpFileInfo loc = getFile(itsAemoDirOutboxListing, ackFilename);
        if (loc != null) {
            // Download / import the file
            FtpFileInfo srcFtpFi = null;
            pdrBatcherHandlerDownloadFile fileDwnLd = new pdrBatcherHandlerDownloadFile(itsHoldingDir, true);
            srcFtpFi = fileDwnLd.getSourceFile(aPbFtp, itsAemoDirOutbox, loc, aTranslations, getId());
            if (srcFtpFi != null) {
                // Parse the ack file, looking for status details.
                AckFileParser parser = new AckFileParser(itsDataSource);
                String status = parser.validateAckFile(srcFtpFi.getPath());
                // Determine the target folder for this group of files.
                String targetDir = null;
                // Status matching ignores case. Any other status throws before any file is moved,
                // so the base class logs it and the file stays where it was.
                if (status.equalsIgnoreCase("Positive")) {
                    // Delivery OK / Move to Done folder
                    targetDir = aSourceFile.getDirectory() + "/Done";
                    
                } else if (status.equalsIgnoreCase("Negative")) {
                    // Delivery Not OK / Move to Nack folder
                    targetDir = aSourceFile.getDirectory() + "/Nack";
                    
                } else if (status.equalsIgnoreCase("Resend")) {
                    // Resend file / Move to Resend folder
                    targetDir = aSourceFile.getDirectory() + "/Resend";
                    
                } else {
                    throw new Exception("Unhandled ack file status " + status + " in " +
                                        "pdrBatcherHandlerAseXMLProcessSent");

                }
                // Ensure the target folder actually exists.
                File lclTarget = new File(targetDir);
                if (!lclTarget.exists()) {
                    // Note this will create the entire folder path if required.
                    lclTarget.mkdirs();
                }
                // Upload the ack file and the sent file to this target folder.
                aPbItc.putFile(srcFtpFi.getDirectory(), srcFtpFi.getFilename(),
                                       targetDir, loc.getModifiedDate(), true);
                // Both files are copied to the target folder before the rename, so the rename
                // finds the sent file there under its old name.
                aPbItc.putFile(aSourceFile.getDirectory(), aSourceFile.getFilename(),
                                       targetDir, aSourceFile.getModifiedDate(), true);
                // Update the "sent file" as done.
                aPbItc.renameFile(targetDir, aSourceFile.getFilename(),
                                           targetDir, zipFilename);
                // Remove the zip file from the AEMO inbox folder, now it's no longer required
                aPbFtp.deleteFile(itsAemoDirInbox, zipFilename);
            }
        }
    }
}
