/*
 * Keeps or drops the lines of a text file depending on whether each line contains a search text or
 * regular expression match, and can limit that test to a line range. translateFile reads its
 * settings through getParam and hasParam and streams the source into a ".tmp" file beside it. It
 * then renames the temp file over the source and returns a cloned file info that points at pPath
 * and carries the new size. When the find text is blank the action is skipped and the incoming
 * file info is returned unchanged.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class pdrFileTranslationFilter
       extends                pdrFileTranslationBase
       implements             pdrFileTranslationInt
{
   private static           Logger                   logger              = LoggerFactory.getLogger(pdrFileTranslationFilter.class);
   private final static     String                   PARAM_FIND          = "find";
   private final static     String                   PARAM_REGEX         = "regex";
   private final static     String                   PARAM_FILTER_TYPE   = "filter";
   private final static     String                   PARAM_FROM_LINE     = "from_line";
   private final static     String                   PARAM_TO_LINE       = "to_line";
   private final static     String                   PARAM_CASE_SENSITIVE= "case_sensitive";

   /**
    * Only "find" is marked as required here; the other settings fall back to defaults inside
    * translateFile.
    */
   public pdrFileTranslationFilter()
   {
      super("FILTER");
      super.registerParam(  "f",       PARAM_FIND          , true , "The text or regular expression to find");
      super.registerOption( "r",       PARAM_REGEX                , "Whether the find text is a REGEX");
      super.registerParam(  "ft",      PARAM_FILTER_TYPE   , false, "The filter type (include or exclude). If omitted assumes include");
      super.registerParam(  "fl",      PARAM_FROM_LINE     , false, "Only replace text occuring on or after this line in the file. If omitted assumes start of file");
      super.registerParam(  "t",       PARAM_TO_LINE       , false, "Only replace text occuring on or before this line in the file. If omitted assumes end of file");
      super.registerParam(  "cs",      PARAM_CASE_SENSITIVE, false, "Whether the text search should be case sensitive. Default is N");
   }
   
   /**
    * The base class's isTextFile decides whether a file is filtered.
    */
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
      
      // Case sensitivity is on only when the parameter is "Y", in any case; a blank or any other
      // value means insensitive. The filter type works the same way: any value other than
      // "include" (ignoring case) makes this an exclude filter.
      boolean      caseSensitive  = Util.isBlank(getParam(PARAM_CASE_SENSITIVE), "N").equalsIgnoreCase("Y");      
      String       findText       = getParam(PARAM_FIND);
      boolean      includeFilter  = Util.isBlank(getParam(PARAM_FILTER_TYPE), "include").equalsIgnoreCase("include");
      String       lineNumberStr  = getParam(PARAM_FROM_LINE);
      // Line bounds are 1-based and inclusive. A non-numeric value makes Long.valueOf throw
      // NumberFormatException out of this method.
      Long         fromLine       = Util.isBlank(lineNumberStr) ? null: Long.valueOf(lineNumberStr);
      lineNumberStr               = getParam(PARAM_TO_LINE);
      Long         toLine         = Util.isBlank(lineNumberStr) ? null: Long.valueOf(lineNumberStr);
      boolean      isregex        = hasParam(PARAM_REGEX);
            
      // Check we have the minimum required arguments, otherwie just log a warning and return the file
      if (Util.isBlank(findText))
      {
         Util_Logger.warning(logger, "Missing parameter "+PARAM_FIND+" in "+getId()+" translator, ignoring action");
         results.add(pFileInfo);
         return results;
      }
      
      String      sourceFile = pPath + "/" + pFileInfo.getFilename();
      String      tempFile   = pPath + "/" + pFileInfo.getFilename() + ".tmp";            
      // For a plain text search the needle is lowercased once here and each line is lowercased
      // below, so "Error" matches "ERROR". Regex text is left as written because the
      // CASE_INSENSITIVE flag handles case instead.
      findText               = (caseSensitive || isregex) ? findText : findText.toLowerCase();
            
      Pattern     pattern    = null;

      if (isregex)
         pattern = Pattern.compile(findText, caseSensitive ? 0 : Pattern.CASE_INSENSITIVE);

      String      curLine = "";
      long        curLineCount   = 0;
      // firstWrite becomes true after the first kept line and decides whether a line break goes
      // before the next one, so the output never ends with a newline.
      boolean     applyFilter, useLine, firstWrite = false;
      
      // Write out to a temp file
      try (BufferedWriter writer = Files.newBufferedWriter(Paths.get(tempFile)) )
      {
         try(BufferedReader reader = new BufferedReader(new FileReader(sourceFile)) )
         {
            while ((curLine = reader.readLine()) != null)
            {
               curLineCount++;
               useLine = true;
               if (fromLine != null && (curLineCount < fromLine.longValue()))
                  useLine = false;
               if (toLine != null && (curLineCount > toLine.longValue()))
                  useLine = false;
               applyFilter = true;
               if (useLine)
               {
                  String   lineToCompare = caseSensitive ? curLine : curLine.toLowerCase();
                  if (isregex)
                  {
                     Matcher matcher = pattern.matcher(lineToCompare);
                     // find() accepts a match anywhere in the line; the pattern does not have to
                     // match the whole line.
                     applyFilter = matcher.find();
                  }
                  else
                  {
                     applyFilter = (lineToCompare.indexOf(findText)>=0);
                  }
                  // An exclude filter flips the match result, so matching lines are dropped and
                  // the rest are kept.
                  if (!includeFilter)
                     applyFilter = !applyFilter;
               }
               if (applyFilter)
               {
                  if (firstWrite)
                     writer.newLine();
                  writer.write(curLine);
                  firstWrite = true;
               }
            }
            reader.close();
            writer.flush();
            writer.close();
         }
         catch (Exception e)
         {
            Util_Logger.error(logger, "Error processing string replace translation: "+e.getMessage(), e);
         }
      }
      
      // Replace the original file and return the filtered file (it could be renamed,
      // therefore we need to use pFileInfo here)
      FileUtilities.renameFile(tempFile, sourceFile);
      // The file info is cloned rather than changed in place, and its size is read after the
      // rename so it reflects the filtered contents.
      FtpFileInfo fileInfo = (FtpFileInfo) pFileInfo.clone();
      fileInfo.setDirectory(pPath);
      fileInfo.setSize(new File(sourceFile).length());
      results.add(fileInfo);
      
      return results;
   }
}
