package au.com.dranedex.Pdr.Batcher.Processor.aseXML.Process;

import au.com.dranedex.Pdr.Batcher.Translation.pdrFileTranslationInt;
import au.com.dranedex.Pdr.Batcher.Transport.pdrConnectionInt;
import au.com.dranedex.Util.FtpFileInfo;
import au.com.dranedex.Util.Util;

import java.util.List;
import java.util.Map;

/**
 * Removes an ack or nack file once its ZIP no longer appears in the AEMO outbox listing.
 */
public class pdrBatcherHandlerAseXMLProcessReceiveAck
    extends pdrBatcherHandlerAseXMLProcessBase
    implements pdrBatcherHandlerAseXMLProcessInt {
    private Map<String, FtpFileInfo> aemoDirOutboxListing;

    public pdrBatcherHandlerAseXMLProcessReceiveAck(Map<String, FtpFileInfo> aADirList, int aThreadId) throws Exception {
        super(aThreadId);
        aemoDirOutboxListing = aADirList;
    }

    /**
     * The extension match ignores case, and a null extension counts as no match.
     */
    private boolean isAckFile(FtpFileInfo aFile) {
        if (Util.noNull(aFile.getExtension()).equalsIgnoreCase("ack")) {
            return true;
        }
        if (Util.noNull(aFile.getExtension()).equalsIgnoreCase("nack")) {
            return true;
        }
        return false;
    }


    // Do any internal processing for this process class.
    @Override
    public void doProcessing(pdrConnectionInt aPbFtp,
                             pdrConnectionInt aPbItc,
                             FtpFileInfo aSourceFile,
                             List<pdrFileTranslationInt> aTranslations) throws Exception {
        if (isAckFile(aSourceFile)) {
            // Determine the ZIP file name for this file, and check if it's in the AEMO outbox listing.
            String zipFilename = calcFilename(aSourceFile, "ZIP");
            FtpFileInfo loc = getFile(aemoDirOutboxListing, zipFilename);
            // For example, "F1.nack" is looked up as "F1.ZIP". While that ZIP is still listed, the
            // ack file is kept.
            if (loc == null) {
                // No matching ZIP file remains, so the ack file is removed.
                aPbFtp.deleteFile(aSourceFile.getDirectory(), aSourceFile.getFilename());
            }
        }
    }
}
