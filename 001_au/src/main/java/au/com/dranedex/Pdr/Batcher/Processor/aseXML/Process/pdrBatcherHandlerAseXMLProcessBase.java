package au.com.dranedex.Pdr.Batcher.Processor.aseXML.Process;

import au.com.dranedex.Pdr.Batcher.Translation.pdrFileTranslationInt;
import au.com.dranedex.Pdr.Batcher.Transport.pdrConnectionInt;
import au.com.dranedex.Pdr.Common.pdrLockManager;
import au.com.dranedex.Util.ApplicationException;
import au.com.dranedex.Util.FtpFileInfo;
import au.com.dranedex.Util.Util_Logger;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Template for the aseXML file steps. process() guards each file with the shared lock manager, and
 * subclasses supply doProcessing().
 */
public abstract class pdrBatcherHandlerAseXMLProcessBase implements pdrBatcherHandlerAseXMLProcessInt
{
    private static Logger logger =
        LoggerFactory.getLogger(pdrBatcherHandlerAseXMLProcessBase.class);
    private int itsId;
    
    public pdrBatcherHandlerAseXMLProcessBase(int aThreadId) {
        itsId = aThreadId;
    }
    
    // Calculate the new filename, from the supplied file info. 
    protected String calcFilename(FtpFileInfo aFile, String aNewExtension) {
        // Only the text after the last dot is replaced, so "A.B.ack" with "ZIP" gives "A.B.ZIP".
        // The new extension keeps the case it is given. A name with no dot makes substring throw.
        int loc = aFile.getFilename().lastIndexOf(".");
        String ret = aFile.getFilename().substring(0, loc) + "." + aNewExtension;
        return ret;
    }
    
    // Get the file with the given name from the file map.  The match is NOT case sensitive.
    protected FtpFileInfo getFile(Map<String, FtpFileInfo> aFileMap, String aFileName) {
        // Only the lookup name is upper-cased, so the map keys must already be upper case to
        // match.
        FtpFileInfo ret = aFileMap.get(aFileName.toUpperCase());
        return ret;
    }
    
    // Get the itsId of this thread
    protected int getId() {
        return itsId;
    }
    
    // Do any internal processing for this process class.
    protected abstract void doProcessing(pdrConnectionInt aPbFtp,
                                         pdrConnectionInt aPbItc,
                                         FtpFileInfo aSourceFile,
                                         List<pdrFileTranslationInt> aTranslations) throws Exception;
    
    
    // Run the file process for this process, on the given source file in the given datasource, with the
    // given translations.
    @Override
    public void process(pdrConnectionInt aPbFtp,
                        pdrConnectionInt aPbItc,
                        FtpFileInfo aSourceFile,
                        List<pdrFileTranslationInt> aTranslations) throws ApplicationException {
        pdrLockManager lockMgr = pdrLockManager.getInstance();
        // Only run this file therefore, if we're not already in the middle of it.
        if (lockMgr.addTask(aSourceFile.getFilename())) {
            // Exceptions from doProcessing are logged here and not rethrown, so the caller never
            // sees them. The filename's lock is released in every case.
            try {
                doProcessing(aPbFtp, aPbItc, aSourceFile, aTranslations);
                
            } catch (Exception ex) {
                lockMgr.deleteTask(aSourceFile.getFilename());
                Util_Logger.error(logger, "Detected error processing file " +
                                                      aSourceFile.getFilename() + " in thread ID " + getId(), ex);
                
            } finally {
                lockMgr.deleteTask(aSourceFile.getFilename());
            }
        }
    }
}
