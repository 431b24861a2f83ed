package au.com.dranedex.Pdr.Batcher.Processor.aseXML.Process;

import au.com.dranedex.Pdr.Batcher.Translation.pdrFileTranslationInt;
import au.com.dranedex.Pdr.Batcher.Transport.pdrConnectionInt;
import au.com.dranedex.Util.ApplicationException;
import au.com.dranedex.Util.FtpFileInfo;

import java.util.List;

/**
 * Common entry point for each aseXML file step. Each implementation is given both connections, the
 * source file and the translations to apply.
 */
public interface pdrBatcherHandlerAseXMLProcessInt
{
    // Run the file process for this process, on the given source file in the given datasource, with the
    // given translations.
    public void process(pdrConnectionInt aPbFtp,
                        pdrConnectionInt aPbItc,
                        FtpFileInfo aSourceFile,
                        List<pdrFileTranslationInt> aTranslations) throws ApplicationException;
}
