/*
 * Contract that every translator meets: an id, parsing of its arguments, a check of whether it
 * handles a given file, and translation of a file in a directory into result files.
 */
package au.com.dranedex.Pdr.Batcher.Translation;

import au.com.dranedex.Util.ApplicationException;
import au.com.dranedex.Util.FtpFileInfo;

import java.util.List;

public interface pdrFileTranslationInt
{
   public String getId();
   
   public void parseParams(String[] pArgs) throws ApplicationException;
   
   public boolean acceptFile(FtpFileInfo pFileInfo);

   public List<FtpFileInfo> translateFile(FtpFileInfo pFileInfoIn, String pPath, int pAttempt) throws Exception;
}
