/*
 * Pass-through translator: accepts every file and returns a clone of its file info with the
 * directory set to pPath, leaving contents and name unchanged.
 */
package au.com.dranedex.Pdr.Batcher.Translation;

import au.com.dranedex.Util.FtpFileInfo;

import java.util.ArrayList;
import java.util.List;

public class pdrFileTranslationNone
       extends                pdrFileTranslationBase
       implements             pdrFileTranslationInt
{
   public pdrFileTranslationNone()
   {
      super("NONE");
   }
   
   @Override
   public boolean acceptFile(FtpFileInfo pFileInfo)
   {
      return true;
   }

   @Override
   public List<FtpFileInfo> translateFile(FtpFileInfo pFileInfo, String pPath, int pAttempt) throws Exception
   {
      // Where we will add all the results;
      List<FtpFileInfo>  results = new ArrayList<>();
      // Cloning keeps the caller's file info unmodified.
      FtpFileInfo fileInfo = (FtpFileInfo) pFileInfo.clone();
      fileInfo.setDirectory(pPath);
      results.add(fileInfo);
      return results;
   }
}
