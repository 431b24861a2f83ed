/*
 * Keeps only the end of a text file, dropping every line before a given 1-based line number and
 * rewriting the file in place. A positive line parameter names the first line kept; a negative one
 * counts back from the end, which costs an extra pass over the file to count its lines. Output
 * goes to a .tmp file in the work directory that is then renamed to the source path, and a cloned
 * descriptor with the new size is returned. A missing or non-numeric line parameter leaves the
 * file alone and returns the input descriptor.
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

public class pdrFileTranslationTail
    extends pdrFileTranslationBase
    implements pdrFileTranslationInt
{

    private static Logger logger = LoggerFactory.getLogger(pdrFileTranslationTail.class);

    private static final String PARAM_LINE = "line";

    public pdrFileTranslationTail()
    {
        super("TAIL");
        super.registerParam("l", PARAM_LINE, true, "Line number of the source file");
    }

    @Override
    public boolean acceptFile(FtpFileInfo pfi)
    {
        return isTextFile(pfi);
    }

    @Override
    public List<FtpFileInfo> translateFile(FtpFileInfo pfi, String workDir, int uid) throws Exception
    {
        //	Default behaviour is to just return the supplied parameter
        List<FtpFileInfo> results = new ArrayList<FtpFileInfo>();

        //	Validate the line number
        Long fromLine = null;
        String line = getParam(PARAM_LINE);
        try
        {
            // A parse failure is only logged, leaving fromLine null so the missing-parameter
            // branch below handles it.
            fromLine = Util.isBlank(line) ? null : Long.valueOf(line);
        }
        catch (Exception e)
        {
            Util_Logger.warning(logger, "Invalid line parameter (" + line + ") in " + getId() + " translator");
        }

        if (fromLine == null)
        {
            Util_Logger.warning(logger, "Missing parameter line in " + getId() + " translator, ignoring action");
            results.add(pfi);
        }
        else
        {
            //	Setup source file
            String sourceFilepath = workDir + "/" + pfi.getFilename();

            //	Setup target file
            String targetFilepath = workDir + "/" + pfi.getFilename() + ".tmp";

            //	Is from_line is negative that means line number from end of file, need to convert it into positive number
            if (fromLine.intValue() < 0)
            {
                long recordCount;

                //	Work out how many lines in the file
                try (
                        BufferedReader countRead = new BufferedReader(new FileReader(sourceFilepath));)
                {
                    // This counting pass has no catch of its own, so an error reading the file
                    // here propagates out of translateFile.
                    recordCount = countRead.lines().count();
                }

                //	Set value
                fromLine = recordCount + fromLine + 1;
            }

            //	Pseudo-column value/s
            long lineCounter = 0;
            String outLine = "";

            //	This is it folks - here we go...
            try (
                    BufferedWriter write = Files.newBufferedWriter(Paths.get(targetFilepath));
            )
            {
                try (
                        BufferedReader read = new BufferedReader(new FileReader(sourceFilepath));
                )
                {
                    String inLine;

                    while ((inLine = read.readLine()) != null)
                    {
                        //	Increment line
                        lineCounter++;

                        //	Work and write
                        if (lineCounter > fromLine)
                        {
                            write.newLine();
                        }
                        // If fromLine is past the last line, nothing is written and the file ends
                        // up empty.
                        if (lineCounter >= fromLine)
                        {
                            write.write(inLine);
                        }
                    }

                    //	Close reader
                    read.close();

                    //	Close writer
                    write.flush();
                    write.close();
                }
                catch (Exception e)
                {
                    // Copy errors are logged rather than thrown, so the rename and result steps
                    // still run.
                    Util_Logger.error(logger, "Error processing tail translation: " + e.getMessage(), e);
                }
            }

            //	Rename the temporary file
            FileUtilities.renameFile(targetFilepath, sourceFilepath);

            //	Results
            FtpFileInfo pfi2 = (FtpFileInfo)pfi.clone();
            pfi2.setDirectory(workDir);
            // The size is re-read after the rename because the file is now shorter.
            pfi2.setSize((new File(sourceFilepath)).length());
            results.add(pfi2);
        }

        //	Send back translations
        return results;
    }

}
