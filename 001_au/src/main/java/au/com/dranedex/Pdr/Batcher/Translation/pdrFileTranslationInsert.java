/*
 * Inserts one line of text so that it becomes the given line number, and the original line and
 * every line after it move down by one. translateFile copies the source into a ".tmp" file and
 * writes the new text just before the original line at that position. It then renames the temp
 * file over the source and returns a cloned file info with the directory and new size. A blank
 * text or a missing line number returns the file untouched.
 */
package au.com.dranedex.Pdr.Batcher.Translation;

import au.com.dranedex.Util.FileUtilities;
import au.com.dranedex.Util.FtpFileInfo;
import au.com.dranedex.Util.Util;
import au.com.dranedex.Util.Util_Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class pdrFileTranslationInsert
       extends                pdrFileTranslationBase
       implements             pdrFileTranslationInt
{
   private static           Logger                   logger              = LoggerFactory.getLogger(pdrFileTranslationInsert.class);
   private final static     String                   PARAM_LINE          = "line";
   private final static     String                   PARAM_TEXT          = "text";

   public pdrFileTranslationInsert()
   {
      super("INSERT");
      super.registerParam(  "l",       PARAM_LINE , true , "Line number of the source file");
      super.registerParam(  "t",       PARAM_TEXT , true , "The text to insert");
   }
   
   @Override
   public boolean acceptFile(FtpFileInfo pFileInfo)
   {
      return isTextFile(pFileInfo);
   }
   
   @Override
   public List<FtpFileInfo> translateFile(FtpFileInfo pFileInfo, String pPath, int pAttempt) throws Exception
   {
      // Where we will add all the results;
      List<FtpFileInfo>  results = new ArrayList<>();
      
      String       lineNumberStr  = getParam(PARAM_LINE);
      Long         line           = null;
      try
      {
         line          = Util.isBlank(lineNumberStr) ? null: Long.valueOf(lineNumberStr);
      }
      catch (Exception e)
      {
         Util_Logger.warning(logger, "Invalid line parameter ("+lineNumberStr+"), assuming +1");
         line = 1l;
      }
      String       text           = getParam(PARAM_TEXT);

      // Check we have the minimum required arguments, otherwie just log a warning and return the file
      if (Util.isBlank(text) || (line==null))
      {
         Util_Logger.warning(logger, "Missing parameters "+PARAM_LINE+" and "+PARAM_TEXT+" in "+getId()+" translator, ignoring action");
         results.add(pFileInfo);
         return results;
      }
      
      String      sourceFile = pPath + "/" + pFileInfo.getFilename();
      String      tempFile   = pPath + "/" + pFileInfo.getFilename() + ".tmp";            

      boolean      inserted = false;
      long         curLine  = 0;
      String       lineToWrite = "";
      
      // Write out to a temp file
      try (BufferedWriter writer = Files.newBufferedWriter(Paths.get(tempFile)) )
      {
         try(BufferedReader reader = new BufferedReader(new FileReader(sourceFile)) )
         {
            while ((lineToWrite = reader.readLine()) != null)
            {
               curLine++;
               // A line break is written before each line after the first, so no trailing newline
               // is added and the output has the original line count plus one.
               if (curLine > 1)
                  writer.newLine();
               if (curLine == line.longValue())
               {
                  writer.write(text);
                  writer.newLine();
                  inserted = true;
               }
               writer.write(lineToWrite);
            }
            reader.close();
            writer.flush();
            writer.close();
         }
         catch (Exception e)
         {
            Util_Logger.error(logger, "Error processing insert translation: "+e.getMessage(), e);
         }
      }
      // curLine now holds the number of lines read, and the warning reports it.
      if (!inserted)
         Util_Logger.warning(logger, "Reached end of file "+pFileInfo.getFilename()+" [lines = "+curLine+"] before INSERT translator specified at line "+line);

      // Replace the original file and return the updated file (it could be renamed,
      // therefore we need to use pFileInfo here)
      FileUtilities.renameFile(tempFile, sourceFile);
      FtpFileInfo fileInfo = (FtpFileInfo) pFileInfo.clone();
      fileInfo.setDirectory(pPath);
      fileInfo.setSize(new File(sourceFile).length());
      results.add(fileInfo);
      
      return results;
   }
}
