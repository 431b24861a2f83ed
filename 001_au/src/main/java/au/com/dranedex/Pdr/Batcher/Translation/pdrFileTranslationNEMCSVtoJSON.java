/*
 * Turns a comma-separated report file into one JSON document. The first line supplies a header
 * object and a transaction id. Each later row starting with "I" opens a new report whose field
 * names come from that row, and each row starting with "D" becomes one object in the current
 * report's data array. Rows with any other first column are skipped. The JSON is written to a
 * ".tmp" file and renamed to the ".json" target, the original is deleted, and a cloned file info
 * with the new name and size is returned.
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

public class pdrFileTranslationNEMCSVtoJSON
       extends                pdrFileTranslationBase
       implements             pdrFileTranslationInt
{
   private static           Logger                   logger              = LoggerFactory.getLogger(pdrFileTranslationNEMCSVtoJSON.class);
   
   /**
    * Date layout used in the JSON output; X writes the zone offset as an ISO 8601 designator.
    */
   public static final      String                   JSON_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSX";  
   public static final      String                   NEMREPORTS_DATE_FORMAT = "yyyy/MM/dd HH:mm:ss";  

   public pdrFileTranslationNEMCSVtoJSON()
   {
      super("NEMCSV_TO_JSON");
   }
   
   @Override
   public boolean acceptFile(FtpFileInfo pFileInfo)
   {
      // The choice depends only on the extension, compared without regard to case, so ".csv" and
      // ".CSV" both qualify.
      return (pFileInfo.getFilename().toUpperCase().endsWith(".CSV"));
   }

   @Override
   public List<FtpFileInfo> translateFile(FtpFileInfo pFileInfo, String pPath, int pAttempt) throws Exception
   {
      // Where we will add all the results;
      List<FtpFileInfo>  results = new ArrayList<>();
      
      String sourceFile = pPath + "/" + pFileInfo.getFilename();
      String tempFile   = pPath + "/" + pFileInfo.getFilename() + ".tmp";
      
      // The output name is getName() of the file info plus ".json", written in the source's
      // directory.
      String targetFilename = pFileInfo.getName() + ".json";
      String targetFile = pPath + "/" + targetFilename;
      
      long         lineCount = 0;
      String       curLine   = "";
      String[]     reportHeader = null;
      boolean      firstLineOfData = true;
      
      // Write out to a temp file
      try (BufferedWriter writer = Files.newBufferedWriter(Paths.get(tempFile)) )
      {
         try(BufferedReader reader = new BufferedReader(new FileReader(sourceFile)) )
         {
            while ((curLine = reader.readLine()) != null)
            {
               lineCount++;
               String[] columns = Util.getColumns(curLine, ',');
               // The first line needs at least ten columns because indexes 1 to 9 are read
               // directly; a shorter line throws and is handled by the catch below.
               if (lineCount == 1)
               {
                  String source = columns[1];
                  String file_id = columns[2];
                  String from = columns[3];
                  String to = columns[4];
                  String date = columns[5];
                  String time = columns[6];
                  String event_queue_id = columns[7];
                  String data_model_file_id = columns[8];
                  String event_group_id = columns[9];
                  // Example: event queue id "E7", file id "F2" and to "R1" give transactionId
                  // "E7-F2-R1".
                  String transactionId = event_queue_id + "-" + file_id + "-" + to;
                  // The separate date and time fields are joined with a space to fit
                  // NEMREPORTS_DATE_FORMAT, then rewritten in JSON_DATE_FORMAT.
                  String creationDate = Util.dateToStr(Util.strToDate(date+" "+time, NEMREPORTS_DATE_FORMAT), JSON_DATE_FORMAT);
                  writer.write("{");
                  writer.write("\"transactionId\": \""+transactionId+"\",");
                  writer.write("\"data\" : {");
                  writer.write("\"header\" : {");
                  writer.write("\"source\": \""+source+"\",");
                  writer.write("\"file_id\": \""+file_id+"\",");
                  writer.write("\"from\": \""+from+"\",");
                  writer.write("\"to\": \""+to+"\",");
                  writer.write("\"creation_date\": \""+creationDate+"\",");
                  writer.write("\"event_queue_id\": \""+event_queue_id+"\",");
                  writer.write("\"data_model_file_id\": \""+Util.noNull(data_model_file_id)+"\",");
                  writer.write("\"event_group_id\": \""+event_group_id+"\"");
                  writer.write("},");
                  writer.write("\"reports\" : [");
               }
               else
               {
                  // Check if we need to change reports
                  if (columns[0].equalsIgnoreCase("I"))
                  {
                     // Close any previous report content
                     if (reportHeader != null)
                     {
                        writer.write("]");
                        writer.write("}");
                        writer.write(",");
                     }
                     // The "I" row is kept as the header: columns 1 and 2 form the id, column 3 is
                     // the version, and columns from 4 on name the fields of the following "D"
                     // rows. Example: "I,A,B,2,..." gives id "A_B" and version "2". Resetting
                     // firstLineOfData means the new report's first data object gets no leading
                     // comma.
                     reportHeader = columns;
                     firstLineOfData = true;
                     writer.write("{");
                     writer.write("\"id\": \""+reportHeader[1]+"_"+reportHeader[2]+"\",");
                     writer.write("\"version\": \""+reportHeader[3]+"\",");                     
                     writer.write("\"data\": [");
                  }
                  else if (columns[0].equalsIgnoreCase("D"))
                  {
                     // Data row
                     if (firstLineOfData)
                        firstLineOfData = false;
                     else
                        writer.write(",");
                     writer.write("{");
                     // File data
                     for (int i=4; i<reportHeader.length; i++)
                     {
                        if (i > 4)
                           writer.write(", ");
                        writer.write("\"");
                        writer.write(reportHeader[i]);
                        writer.write("\"");
                        writer.write(": ");
                        if (columns.length >= (i+1))
                        {
                           // Blank cells become JSON null. Every other value is written as a
                           // quoted string, numbers included.
                           if (Util.isBlank(columns[i]))
                              writer.write("null");
                           else
                           {
                              writer.write("\"");
                              String value = columns[i];
                              // Might be a date. If we can parse as a data use the json format
                              if (value.indexOf("/") > 0)
                              {
                                 // Only a value whose first slash comes after position 0 is tried
                                 // as a source-format date. If parsing throws, the empty catch
                                 // keeps the original text.
                                 try {
                                    value = Util.dateToStr(Util.strToDate(value, NEMREPORTS_DATE_FORMAT), JSON_DATE_FORMAT);
                                 } catch (Exception e) {}
                              }
                              writer.write(value);
                              writer.write("\"");
                           }
                        }
                     }
                     writer.write("}");
                  }
               }
            }
            reader.close();
            // The last report's data array and object are closed only if an "I" row was seen, so a
            // file with just the first line yields an empty reports array.
            if (reportHeader != null)
            {
               // Close the last report
               writer.write("]");
               writer.write("}");
            }

            // Close the reports and the main data array
            writer.write("]");
            writer.write("}");
            writer.write("}");

            writer.flush();
            writer.close();
         }
         catch (Exception e)
         {
            Util_Logger.error(logger, "Error processing NEMCSV to JSON translation: "+e.getMessage(), e);
         }
         // Rename
         FileUtilities.renameFile(tempFile, targetFile);
         // Delete the original file
         FileUtilities.deleteFile(pFileInfo);

         // The source was deleted after the rename, so the returned list holds only the new
         // ".json" file.
         FtpFileInfo newFile = (FtpFileInfo) pFileInfo.clone();
         newFile.setDirectory(pPath);
         newFile.setFilename(targetFilename);
         newFile.setSize(new File(targetFile).length());      
         results.add(newFile);
      }
      return results;
   }
}
