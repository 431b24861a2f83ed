/*
 * Rewrites a text file in place by applying a regular-expression replacement to each line,
 * optionally limited to an inclusive, 1-based range of line numbers. The translator is configured
 * through registered parameters that translateFile reads back with getParam. The file is streamed
 * line by line into a .tmp sibling in the work directory, which is then renamed to the source
 * path, and a cloned descriptor carrying the new size is returned as the single result.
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

public class pdrFileTranslationStringReplace
    extends pdrFileTranslationBase
    implements pdrFileTranslationInt
{

    private static Logger logger = LoggerFactory.getLogger(pdrFileTranslationStringReplace.class);

    private static final String PARAM_FIND = "find";
    private static final String PARAM_REPLACE = "replace";
    private static final String PARAM_FROM_LINE = "from_line";
    private static final String PARAM_TO_LINE = "to_line";
    private static final String PARAM_CASE_SENSITIVE = "case_sensitive";

    public pdrFileTranslationStringReplace()
    {
        super("REPLACE");
        // The third argument is true only for find and replace; when the other three are omitted,
        // translateFile falls back to the whole file and case-insensitive matching.
        super.registerParam("f", PARAM_FIND, true, "The text to find, can be a regular expression");
        super.registerParam("r", PARAM_REPLACE, true, "The text to substitute");
        super.registerParam("fl", PARAM_FROM_LINE, false, "Only replace text occuring on or after this line in the file. If omitted assumes start of file");
        super.registerParam("t", PARAM_TO_LINE, false, "Only replace text occuring on or before this line in the file. If omitted assumes end of file");
        super.registerParam("cs", PARAM_CASE_SENSITIVE, false, "Whether the text search should be case sensitive. Default is N");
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

        //	Create find string. If case insensitive then add the "(?i)" token
        String find = (Util.isBlank(getParam(PARAM_CASE_SENSITIVE), "N").equalsIgnoreCase("Y") ? "" : "(?i)") + getParam(PARAM_FIND);

        //	Replace string
        String replace = getParam(PARAM_REPLACE);

        //	Line numbers
        String line = getParam(PARAM_FROM_LINE);
        // A non-numeric value makes Long.valueOf throw NumberFormatException, which leaves
        // translateFile before any file is opened.
        Long fromLine = Util.isBlank(line) ? null : Long.valueOf(line);
        line = getParam(PARAM_TO_LINE);
        Long toLine = Util.isBlank(line) ? null : Long.valueOf(line);

        //	Sanity check
        if (!Util.isBlank(find) && !Util.isBlank(replace))
        {
            //	Setup source file
            String sourceFilepath = workDir + "/" + pfi.getFilename();

            //	Setup target file
            String targetFilepath = workDir + "/" + pfi.getFilename() + ".tmp";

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

                        //	Establish whether we should translate this line
                        boolean doTranslate = true;

                        if (fromLine != null)
                        {
                            if (lineCounter < fromLine)
                            {
                                doTranslate = false;
                            }
                        }

                        if (toLine != null)
                        {
                            if (lineCounter > toLine)
                            {
                                doTranslate = false;
                            }
                        }

                        //	Do the work
                        outLine = inLine;
                        if (doTranslate)
                        {
                            // replaceAll treats find as a regex and replace as a Matcher
                            // replacement string, so $1 refers to a captured group and a literal $
                            // or backslash must be escaped; a leading (?i) makes the match
                            // case-insensitive.
                            outLine = inLine.replaceAll(find, replace);
                        }
                        
                        // A separator goes before every line except the first, so none follows the
                        // last line, and BufferedWriter.newLine writes the platform line separator
                        // rather than the source's.
                        if (lineCounter > 1)
                        {
                            write.newLine();
                        }

                        write.write(outLine);
                    }

                    //	Close reader
                    read.close();

                    //	Close writer
                    write.flush();
                    write.close();
                }
                catch (Exception e)
                {
                    // Read or write failures are logged rather than thrown, so the method still
                    // goes on to the rename and result steps.
                    Util_Logger.error(logger, "Error processing string replace translation: " + e.getMessage(), e);
                }
            }

            //	Rename the temporary file
            FileUtilities.renameFile(targetFilepath, sourceFilepath);

            //	Results
            FtpFileInfo pfi2 = (FtpFileInfo)pfi.clone();
            // The size is re-read from disk because the replacement can change the file length.
            pfi2.setDirectory(workDir);
            pfi2.setSize((new File(sourceFilepath)).length());
            results.add(pfi2);
        }
        else
        {
            // With a blank find or replace, the input descriptor itself is the only result, so the
            // chain continues with the file unchanged.
            Util_Logger.warning(logger, "Missing parameters " + PARAM_FIND + " and " + PARAM_REPLACE + " in " + getId() + " translator, ignoring action");
            results.add(pfi);
        }

        //	Send back translations
        return results;
    }

}
