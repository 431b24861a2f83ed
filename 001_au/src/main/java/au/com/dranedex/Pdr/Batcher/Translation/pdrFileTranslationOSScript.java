/*
 * Runs an external script on a file where it sits and reports whatever remains afterwards, since
 * the script may change or remove the file. The script runs through cmd /c on Windows or bash -c
 * elsewhere with the file's full path as an extra argument. Its standard output is discarded and
 * its error output is collected for logging. If the file still exists, a cloned file info with the
 * new size is returned. Otherwise the list is empty, and the "delete" option decides whether the
 * loss is logged as a warning or an error.
 */
package au.com.dranedex.Pdr.Batcher.Translation;

import au.com.dranedex.Util.FtpFileInfo;
import au.com.dranedex.Util.Util_Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class pdrFileTranslationOSScript
       extends                pdrFileTranslationBase
       implements             pdrFileTranslationInt
{
   private static           Logger                   logger              = LoggerFactory.getLogger(pdrFileTranslationOSScript.class);
   private final static     String                   PARAM_NAME          = "name";
   private final static     String                   PARAM_DELETE        = "delete";

   public pdrFileTranslationOSScript()
   {
      super("SCRIPT");
      super.registerParam(  "l",       PARAM_NAME          , true , "Operating system script file to execute");
      super.registerOption( "d",       PARAM_DELETE               , "Set this option if the external script can remove the input file (e.g. virus scan)");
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
      
      String       script         = getParam(PARAM_NAME);
      boolean      inputFileMayDelete = hasParam(PARAM_DELETE);
            
      // Check we have the minimum required arguments, otherwie just log a warning and return the file
      if (script == null)
      {
         Util_Logger.warning(logger, "Missing parameter "+PARAM_NAME+" in "+getId()+" translator, ignoring action");
         results.add(pFileInfo);
         return results;
      }
      
      boolean isWindows = System.getProperty("os.name").toLowerCase().startsWith("windows");
      if (logger.isDebugEnabled())
         Util_Logger.debug(logger, "Command: " + script.toString());
      
      List<String> lines = new ArrayList<>();
      if (isWindows)
      {
         lines.add("cmd");
         lines.add("/c");
      }
      else
      {
         lines.add("/bin/bash");
         lines.add("-c");
      }
      // bash -c hands the next argument, the file, to the command line as $0
      lines.add(isWindows ? script : script + " \"$0\"");
 
      String      fullfileNameAndPath = pPath + "/" + pFileInfo.getFilename();
      // Example on Linux with script "scan.sh" and file "/in/a.txt": the command is ["/bin/bash",
      // "-c", "scan.sh \"$0\"", "/in/a.txt"], so the path reaches the script as one quoted word
      // even if it contains spaces. On Windows the path is simply the next argument after the
      // script, with slashes turned into backslashes.
      if (isWindows)
         lines.add(fullfileNameAndPath.replace('/', '\\'));
      else
         lines.add(fullfileNameAndPath);

      ProcessBuilder pb = new ProcessBuilder();
      pb.command(lines);
      pb.redirectOutput(ProcessBuilder.Redirect.DISCARD);
      
      Process process = pb.start();
      StringBuilder errorStr = new StringBuilder();
      Scanner errorScanner = new Scanner(process.getErrorStream());
      while (errorScanner.hasNextLine())
      {
         String errorLine = errorScanner.nextLine();
         if (!errorStr.isEmpty())
            errorStr.append("\r\n");
         errorStr.append(errorLine);
      }
      process.waitFor();
      
      // A non-zero exit is only logged; the file is still checked below and returned if it exists.
      if (process.exitValue() != 0)
      {
         Util_Logger.error(logger, "Error processing OS script translation: "+errorStr.toString());
      }
      
      // Existence is checked after the script has finished because the script may have removed the
      // file, and the size is read again because the script may have changed it.
      File thisFile = new File(fullfileNameAndPath);
      if (thisFile.exists())
      {
         // We now have a file
         FtpFileInfo fileInfo = (FtpFileInfo) pFileInfo.clone();
         fileInfo.setDirectory(pPath);
         fileInfo.setSize(thisFile.length());
         results.add(fileInfo);
      }
      else
      {
         if (inputFileMayDelete)
            Util_Logger.warning(logger, "Input file ["+pFileInfo.getFilename()+"] removed following OS script ["+script+"] translation");
         else
            Util_Logger.error(logger, "Detected file ["+pFileInfo.getFilename()+"] no longer available following OS script ["+script+"] translation");         
      }
      return results;
   }
}
