package au.com.dranedex.Pdr.Batcher.Processor.aseXML.Process;

import au.com.dranedex.Pdr.Batcher.Processor.Util.pdrBatcherHandlerDownloadFile;
import au.com.dranedex.Pdr.Batcher.Processor.aseXML.Xml.AckFileWriter;
import au.com.dranedex.Pdr.Batcher.Processor.aseXML.Xml.ZipFileInfo;
import au.com.dranedex.Pdr.Batcher.Processor.aseXML.Xml.xmlTransactionFileParser;
import au.com.dranedex.Pdr.Batcher.Translation.pdrFileTranslationInt;
import au.com.dranedex.Pdr.Batcher.Transport.pdrConnectionInt;
import au.com.dranedex.Pdr.Batcher.pdrBatcher;
import au.com.dranedex.Util.FileUtilities;
import au.com.dranedex.Util.FtpFileInfo;
import au.com.dranedex.Util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Fetches a ZIP from the AEMO outbox and answers with an ack or nack in the AEMO inbox. Valid ZIPs
 * are copied to every local outbox that does not yet hold them.
 */
public class pdrBatcherHandlerAseXMLProcessReceiveZip
    extends pdrBatcherHandlerAseXMLProcessBase
    implements pdrBatcherHandlerAseXMLProcessInt {
    private String itsHoldingDir;
    private String itsDataSource;
    private String itsAemoDirInbox;
    private String itsAemoDirOutbox;
    private Map<String, Map<String, FtpFileInfo>> itsLocalDirOutboxListing;

    public pdrBatcherHandlerAseXMLProcessReceiveZip(String aDataSource,
                                                    String aInboxDir,
                                                    String aOutboxDir,
                                                    Map<String, Map<String, FtpFileInfo>> aLocalDirOutboxListing,
                                                    int aThreadId) throws Exception {
        super(aThreadId);
        itsDataSource = aDataSource;
        itsAemoDirInbox = aInboxDir;
        itsAemoDirOutbox = aOutboxDir;
        itsHoldingDir = Util.getProperty(pdrBatcher.PROPERTIES_FILE, "batcher_holding_dir");
        itsLocalDirOutboxListing = aLocalDirOutboxListing;
    }

    @Override
    public void doProcessing(pdrConnectionInt aPbFtp,
                             pdrConnectionInt aPbItc,
                             FtpFileInfo aSourceFile,
                             List<pdrFileTranslationInt> aTranslations) throws Exception {
        // Which local directories does this ZIP file have to be copied to?
        List<String> zipDirs = new ArrayList<String>();
        // Each inner listing is checked with the upper-cased filename, so its keys must be stored
        // upper case. A directory that already holds the file is skipped.
        for (String remoteDir : itsLocalDirOutboxListing.keySet()) {
            if (!itsLocalDirOutboxListing.get(remoteDir).containsKey(aSourceFile.getFilename().toUpperCase())) {
                zipDirs.add(remoteDir);
            }
        }
        // When every local directory already has the file, nothing is downloaded and no ack is
        // sent again.
        if (zipDirs.size() > 0) {
            FtpFileInfo srcFtpFi = null;
            // No integrity check on download: the parser below checks the zip, so a corrupt one is nacked.
            pdrBatcherHandlerDownloadFile fileDwnLd = new pdrBatcherHandlerDownloadFile(itsHoldingDir, false);
            srcFtpFi = fileDwnLd.getSourceFile(aPbFtp, itsAemoDirOutbox, aSourceFile, aTranslations, getId());
            // A null download result also skips the ack, so no ack or nack is written for this
            // file.
            if (srcFtpFi != null) {
                // Check the zip file, placing it into the Holding dir.
                xmlTransactionFileParser parser = new xmlTransactionFileParser(itsDataSource, itsHoldingDir);
                ZipFileInfo zipInfo = null;
                zipInfo = parser.Parse(srcFtpFi.getPath());
                boolean valid = zipInfo.isValid();
                // The invalid ZIP is removed from the holding dir before the nack is built. The
                // nack is built from zipInfo, not from the file.
                if (!valid) {
                    FileUtilities.deleteFile(srcFtpFi);
                }
                // Generate and immediately upload the ack file.
                AckFileWriter ackFile = new AckFileWriter(itsDataSource);
                String ackFilename = null;
                if (valid) {
                    ackFilename = calcFilename(aSourceFile, "ack");
                } else {
                    ackFilename = calcFilename(aSourceFile, "nack");
                }
                ackFile.generateAck(itsHoldingDir + "/" + ackFilename, zipInfo);
                // The ack is uploaded before any local copy is made, so a failing ITC upload does
                // not hold back the answer.
                aPbFtp.putFile(itsHoldingDir, ackFilename, itsAemoDirInbox, null, true);
                // Only upload the zip to the local 'inbox' if it's a valid file.
                if (valid) {
                    // Upload this filename to all the directories in zipDirs.
                    // The ITC connection knows how to copy from server to server; so give it all the directories to put the
                    // file onto, and it will work it out.
                    for (int i = 0; i < zipDirs.size(); i++) {
                        // lastGroup is passed as true only for the final directory in zipDirs.
                        boolean lastGroup = (i == zipDirs.size() - 1);
                        String locNew = zipDirs.get(i);
                        aPbItc.putFile(srcFtpFi.getDirectory(), srcFtpFi.getFilename(), locNew, aSourceFile.getModifiedDate(), lastGroup);
                    }
                }
            }
        }
    }
}
