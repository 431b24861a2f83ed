/*
 * Renames a file back to a ZIP extension in its own directory over the ITC connection, inside the
 * per-filename lock that the base class's process method holds.
 */
package au.com.dranedex.Pdr.Batcher.Processor.aseXML.Process;

import au.com.dranedex.Pdr.Batcher.Translation.pdrFileTranslationInt;
import au.com.dranedex.Pdr.Batcher.Transport.pdrConnectionInt;
import au.com.dranedex.Util.FtpFileInfo;

import java.util.List;

public class pdrBatcherHandlerAseXMLProcessSending
    extends pdrBatcherHandlerAseXMLProcessBase
    implements pdrBatcherHandlerAseXMLProcessInt {
    /**
     * The thread id is used only by the base class, in its error log.
     */
    public pdrBatcherHandlerAseXMLProcessSending(int aThreadId) {
        super(aThreadId);
    }

    // Do any internal processing for this process class.
    @Override
    public void doProcessing(pdrConnectionInt aPbFtp,
                             pdrConnectionInt aPbItc,
                             FtpFileInfo aSourceFile,
                             List<pdrFileTranslationInt> aTranslations) throws Exception {
        // Rename the file back to a ZIP extension
        String newFilename = calcFilename(aSourceFile, "ZIP");
        // The name keeps everything before the last dot, so "X.1.SENDING" becomes "X.1.ZIP" in the
        // same directory; a name with no dot throws, which process catches and logs.
        aPbItc.renameFile(aSourceFile.getDirectory(), aSourceFile.getFilename(),
                                   aSourceFile.getDirectory(), newFilename);
    }
}
