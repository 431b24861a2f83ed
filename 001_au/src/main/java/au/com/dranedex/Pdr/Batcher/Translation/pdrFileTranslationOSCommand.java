/*
 * Pipes a file through a shell command. The file is the command's standard input, and its standard
 * output becomes a ".tmp" file that is then renamed over the source. translateFile runs the
 * command through "cmd /c" on Windows or "/bin/bash -c" elsewhere, collects its error output for
 * logging, and returns a cloned file info with the new size. A null command skips the action and
 * returns the input file info.
 */
package au.com.dranedex.Pdr.Batcher.Translation;

import au.com.dranedex.Util.FileUtilities;
import au.com.dranedex.Util.FtpFileInfo;
import au.com.dranedex.Util.Util_Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class pdrFileTranslationOSCommand
       extends                pdrFileTranslationBase
       implements             pdrFileTranslationInt
{
   private static           Logger                   logger              = LoggerFactory.getLogger(pdrFileTranslationOSCommand.class);
   private final static     String                   PARAM_COMMAND       = "command";

   public pdrFileTranslationOSCommand()
   {
      super("OS");
      super.registerParam(  "l",       PARAM_COMMAND          , true , "Operating system command to execute");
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
      
      String       command        = getParam(PARAM_COMMAND);
            
      // Check we have the minimum required arguments, otherwie just log a warning and return the file
      if (command == null)
      {
         Util_Logger.warning(logger, "Missing parameter "+PARAM_COMMAND+" in "+getId()+" translator, ignoring action");
         results.add(pFileInfo);
         return results;
      }
      
      // The shell is chosen from the os.name system property; any name starting with "windows",
      // ignoring case, selects cmd.
      boolean isWindows = System.getProperty("os.name").toLowerCase().startsWith("windows");
      if (logger.isDebugEnabled())
         Util_Logger.debug(logger, "Command: " + command.toString());
      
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
      // The whole command string is passed as one argument, so the shell itself handles pipes,
      // quoting and redirections in it. Example on Linux: "sort -u" gives ["/bin/bash", "-c",
      // "sort -u"].
      lines.add(command);
 
      String      sourceFile = pPath + "/" + pFileInfo.getFilename();
      String      tempFile   = pPath + "/" + pFileInfo.getFilename() + ".tmp";            

      ProcessBuilder pb = new ProcessBuilder();
      pb.redirectInput(new File(sourceFile));
      pb.redirectOutput(new File(tempFile));
      pb.command(lines);
      
      Process process = pb.start();
      StringBuilder errorStr = new StringBuilder();
      // Standard error is read to its end before waitFor, so a child that writes a lot of error
      // output does not stall on a full pipe. Standard output needs no draining because it goes
      // straight to the temp file.
      Scanner errorScanner = new Scanner(process.getErrorStream());
      while (errorScanner.hasNextLine())
      {
         String errorLine = errorScanner.nextLine();
         if (!errorStr.isEmpty())
            errorStr.append("\r\n");
         errorStr.append(errorLine);
      }
      process.waitFor();
      
      // On a non-zero exit the partial temp output is deleted, with any failure ignored, and the
      // collected error text is logged.
      if (process.exitValue() != 0)
      {
         try
         {
            FileUtilities.deleteFile(tempFile);
         }
         catch (Exception e) {}
         Util_Logger.error(logger, "Error processing OS command translation: "+errorStr.toString());
      }

      // We now have a file
      // Replace the original file and return the filtered file (it could be renamed,
      // therefore we need to use pFileInfo here)
      FileUtilities.renameFile(tempFile, sourceFile);
      FtpFileInfo fileInfo = (FtpFileInfo) pFileInfo.clone();
      fileInfo.setDirectory(pPath);
      fileInfo.setSize(new File(sourceFile).length());
      results.add(fileInfo);
      
      return results;
   }
}
