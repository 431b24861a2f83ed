package au.com.dranedex.Pdr.Batcher.Processor.aseXML.Process;

import au.com.dranedex.Pdr.Batcher.Processor.aseXML.Xml.BatcherDOMParserFactory;
import au.com.dranedex.Pdr.Batcher.Processor.aseXML.Xml.ZipFileInfo;
import au.com.dranedex.Pdr.Batcher.Processor.aseXML.Xml.xmlTransactionFileParser;
import au.com.dranedex.Pdr.Batcher.Translation.pdrFileTranslationInt;
import au.com.dranedex.Pdr.Batcher.Transport.pdrConnectionInt;
import au.com.dranedex.Pdr.Batcher.pdrBatcher;
import au.com.dranedex.Util.FileUtilities;
import au.com.dranedex.Util.FtpFileInfo;
import au.com.dranedex.Util.Util;
import au.com.dranedex.Util.Util_Logger;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Send files to the AEMO inbox, unless the receiving participant of a B2B file is stopped.
public class pdrBatcherHandlerAseXMLProcessSend
    extends pdrBatcherHandlerAseXMLProcessBase
    implements pdrBatcherHandlerAseXMLProcessInt {
    private static Logger logger =
        LoggerFactory.getLogger(pdrBatcherHandlerAseXMLProcessSend.class);
    private String itsDataSource;
    private String itsHoldingDir;
    private String itsAemoDirInbox;
    private Map<String, Date> itsAemoStopbox;


    public pdrBatcherHandlerAseXMLProcessSend(String aDataSource,
                                              String aInboxDir,
                                              Map<String, Date> aStopbox,
                                              int aThreadId) throws Exception {
        super(aThreadId);
        itsDataSource = aDataSource;
        itsHoldingDir = Util.getProperty(pdrBatcher.PROPERTIES_FILE, "batcher_holding_dir");
        itsAemoDirInbox = aInboxDir;
        itsAemoStopbox = aStopbox;
    }

    /**
     * Prefixes from the parser factory are tested against the upper-cased name, so they must be
     * upper case to match.
     */
    private boolean isB2BFileType(FtpFileInfo aSourceFile) {
        /* Is this file an ASE XML B2B file? */
        boolean ret = false;
        for (String filePrefix : BatcherDOMParserFactory.getInstance().getB2BFileTypes(itsDataSource)) {
            if (aSourceFile.getName().toUpperCase().startsWith(filePrefix)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    // Check whether the destination participant of the given B2B file is stopboxed or not.
    // If not, then return false; but if it is stopboxed, then return true.
    private boolean checkReceivingParticipantIsStopped(pdrConnectionInt aPbFtp,
                                                       FtpFileInfo aSourceFile) {
        // False means the file may be sent. Files that are not B2B, or an empty stopbox, skip the
        // download entirely.
        boolean ret = false;

        // Only do this check for valid B2B file types, and if the stopbox is not empty.
        if ((isB2BFileType(aSourceFile)) && (itsAemoStopbox.size() > 0)) {
            // Download the given B2B file to the holding directory
            String tmpLocalFilename = itsHoldingDir + "/" + aSourceFile.getFilename();
            try {
                aPbFtp.getFile(aSourceFile.getDirectory(), itsHoldingDir, aSourceFile.getFilename(), aSourceFile.getModifiedDate());
                // Parse the file as if it was a ZIP file, to get the sender / receiver out of the file frame
                xmlTransactionFileParser parser = new xmlTransactionFileParser(itsDataSource, itsHoldingDir);
                // The parser supplies the receiver name from the file frame. That name is
                // upper-cased before the stopbox lookup, so stopbox keys must be upper case.
                ZipFileInfo zipInfo = parser.Parse(tmpLocalFilename);
                // Check if the b2b TO party is stopboxed...
                Date stopDate = itsAemoStopbox.get(zipInfo.getToName().toUpperCase());
                // Any stopbox entry for the receiver blocks sending. The stop date is only
                // reported, not compared with the current time.
                if (stopDate != null) {
                    ret = true;
                    Util_Logger.warning(logger, "Not sending B2B file " + aSourceFile.getFilename() + " as participant " +
                                                         zipInfo.getToName() + " was stopped as of " +
                                                         Util.dateToStr(stopDate, "dd-MM-yyyy HH:mm:ss"));
                }
            } catch (Exception ex) {
                Util_Logger.warning(logger, "Error checking B2B stopbox status for delivery of file " + aSourceFile.getFilename() +
                                                     ": " + ex.getMessage());
                // Any failure while downloading or parsing holds the file back, the same as a
                // stopped receiver.
                ret = true;
            } finally {
                // Delete the temporary file from the holding directory.
                try {
                    // The holding copy is removed whether the check passed or failed. A failed
                    // delete is only logged and does not change the result.
                    FileUtilities.deleteFile(tmpLocalFilename);
                } catch (Exception ex) {
                    Util_Logger.warning(logger, 
                                          "Error removing temporary B2B file " + tmpLocalFilename +
                                          " from holding directory: " + ex.getMessage(), ex);
                }
            }
        }

        return ret;
    }

    // Do any internal processing for this process class.
    @Override
    public void doProcessing(pdrConnectionInt aPbFtp,
                             pdrConnectionInt aPbItc,
                             FtpFileInfo aSourceFile,
                             List<pdrFileTranslationInt> aTranslations) throws Exception {
        // If the receiving participant is stopped, then we don't want to upload the file to AEMO
        if (!checkReceivingParticipantIsStopped(aPbItc, aSourceFile)) {
            // Upload the file to the AEMO inbox dir, and flag it as sent.
            aPbFtp.putFile(aSourceFile.getDirectory(), aSourceFile.getFilename(),
                                   itsAemoDirInbox, aSourceFile.getModifiedDate(), false);
            // The rename to SENT only happens after the upload returns, so a failed upload leaves
            // the original name in place.
            String newFilename = calcFilename(aSourceFile, "SENT");
            aPbItc.renameFile(aSourceFile.getDirectory(), aSourceFile.getFilename(),
                                       aSourceFile.getDirectory(), newFilename);
        }
    }
}
