package au.com.dranedex.Pdr.Batcher.Translation;

import au.com.dranedex.Util.ApplicationException;
import au.com.dranedex.Util.Csv;
import au.com.dranedex.Util.FtpFileInfo;
import au.com.dranedex.Util.Util;
import au.com.dranedex.Util.Util_Logger;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds translator chains from configuration and runs a file through them.
 */
public class pdrFileTranslationUtil
{

    private static Logger logger = LoggerFactory.getLogger(pdrFileTranslationUtil.class);

    /**
     * Blocks are separated by "|"; each block is a translator ID, optionally followed by a space
     * and its space-separated parameters. A blank config gives an empty list.
     */
    public static List<pdrFileTranslationInt> resolveConfig(String ftConfig)
    throws ApplicationException
    {
        List<pdrFileTranslationInt> ftList = new ArrayList<pdrFileTranslationInt>();

        if (Util.isBlank(ftConfig))
        {
            // do nothing
        }
        else
        {
            Util_Logger.debug(logger, "Detected translator configuration: " + ftConfig);

            //	Translator parameters are separated by space character
            Csv ftParams = new Csv(' ');

            //	Translator values are separated by equals character
            Csv ftValues = new Csv('=');

            //	First token of a translation block is the action
            String ftBlocks[] = ftConfig.split("\\|");
            if (ftBlocks != null)
            {
                for (String s : ftBlocks)
                {
                    if (!Util.isBlank(s))
                    {
                        try
                        {
                            //	Trim
                            s = s.trim();

                            Util_Logger.debug(logger, "Detected translation action: " + s);

                            //	Get the translator ID
                            String id, params;

                            //	Get the translator value/s. Preceeding space detects where ID starts and parameters block
                            int iSpace = s.indexOf(" ");
                            // The block has already been trimmed, so a space is never at index 0.
                            // No space means an ID with no parameters.
                            if (iSpace > 0)
                            {
                                id = s.substring(0, iSpace);
                                params = s.substring(iSpace + 1);
                            }
                            else
                            {
                                id = s;
                                params = null;
                            }

                            Util_Logger.debug(logger, "Detected translator ID: " + id);

                            //	Instantiate the translator
                            pdrFileTranslationInt pti = pdrFileTranslationFactory.getInstance().getTranslator(id);

                            //	Parse parameters
                            if (!Util.isBlank(params))
                            {
                                //	Parse parameters
                                String[] pList = Util.getColumns(params, ' ');
                                // Parameters are only parsed when present, so required ones
                                // missing from the block are not caught here.
                                pti.parseParams(pList);
                            }

                            //	Add the translator
                            ftList.add(pti);
                        }
                        catch (Exception e)
                        {
                            // A bad block is logged and skipped, so the returned list can hold
                            // fewer translators than there are blocks.
                            Util_Logger.error(logger, "Error instantiating file translator handler class: " + e.getMessage(), e);
                        }
                    }
                }
            }
        }

        //	We have our list
        return ftList;
    }

    /**
     * Runs translators in list order. Each round takes every file produced by the previous round,
     * so one file can fan out, e.g. UNZIP followed by a per-file translator.
     */
    public static List<FtpFileInfo> transformSourceFile(FtpFileInfo pfi, List<pdrFileTranslationInt> fileTranslatorList, String workDir, int uid)
    throws ApplicationException
    {
        //	Processed list
        List<FtpFileInfo> newPfiList = new ArrayList<FtpFileInfo>();

        //	Add the current 
        newPfiList.add(pfi);

        // newPfiList is only replaced after a round completes, so on an exception the files from
        // the last finished round are returned and the partial round is discarded.
        try
        {
            //	Check - if we don't have any file translators then all done (short circuit the output to input)
            if (fileTranslatorList != null)
            {
                //	Translate
                for (pdrFileTranslationInt ti : fileTranslatorList)
                {
                    //	List of outputs for the round
                    List<FtpFileInfo> inPfi, outPfi = new ArrayList<FtpFileInfo>();

                    //	Input list to current translation
                    inPfi = newPfiList;

                    for (FtpFileInfo ifi : inPfi)
                    {
                        //	If this translator accepts this file, then translate it
                        if (ti.acceptFile(ifi))
                        {
                            outPfi.addAll(ti.translateFile(ifi, workDir, uid));
                        }
                        else
                        {
                            //	If translator does not support it then add back
                            pdrFileTranslationFactory gen = pdrFileTranslationFactory.getInstance();
                            // Files the translator rejects still go through the default
                            // translator, so they stay in the list for the next round.
                            pdrFileTranslationInt ti2 = gen.getTranslatorDefault();
                            outPfi.addAll(ti2.translateFile(ifi, workDir, uid));
                        }
                    }

                    //	New list
                    newPfiList = outPfi;
                }
            }
        }
        catch (Exception e)
        {
            Util_Logger.error(logger, "Detected file transform error: " + e.getMessage() + " in thread " + uid, e);
        }

        return newPfiList;
    }

}
