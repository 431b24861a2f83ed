/*
 * Runs named purge configurations read from properties on a fixed two-minute cycle until stopped.
 * The constructor builds one FilePurgeThreadRec per name listed in "file_purge_configurations";
 * run then asks each record on every cycle whether its own frequency is due and lets it purge.
 * stop only clears the running flag, so the loop ends after the current pass and sleep.
 */
package au.com.dranedex.Util;

import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Thread that periodically purges files from the configured directories.
 */
public class FilePurgeThread implements Runnable
{
    private static Logger logger = LoggerFactory.getLogger(FilePurgeThread.class);

    /**
     * Checked once per loop, so after stop() the thread can keep sleeping for up to two minutes
     * before run returns.
     */
    private boolean itsIsRunning;
    private int itsDelayMins;
    /**
     * Stays null when no configuration names are given, which getHasConfiguration reports and run
     * treats as nothing to check.
     */
    private FilePurgeThreadRec[] itsPurgeRecs;

    public FilePurgeThread(Properties inProps) throws ApplicationException
    {
        String thePurgeNames = Util.getProperty(inProps, "file_purge_configurations", "");
        if (!Util.isBlank(thePurgeNames))
        {
            String[] theNames = Util.getColumns(thePurgeNames,',');
            itsPurgeRecs = new FilePurgeThreadRec[theNames.length];
            for (int i=0; i < theNames.length; i++)
            {
                String theName = theNames[i];
                Util_Logger.info(logger, "Adding automated filesystem purging configuration "+theName);
                // For a name such as "logs" the keys read are "file_purge_logs_directory",
                // "file_purge_logs_retention_time_mins" and so on.
                String theDirKey = "file_purge_"+theName+"_directory";
                String theRetKey = "file_purge_"+theName+"_retention_time_mins";
                String theMaxNoKey = "file_purge_"+theName+"_max_no_files";
                String theMaxSizeKey = "file_purge_"+theName+"_max_size_MB";
                String theFreqKey = "file_purge_"+theName+"_purge_frequency_mins";
                String theIncKey = "file_purge_"+theName+"_inc";
                String theExcKey = "file_purge_"+theName+"_exc";

                String theDir = Util.getProperty(inProps, theDirKey);
                // A value of -1 leaves that limit off, because the record only acts on limits
                // above zero; a non-numeric value makes parseInt throw NumberFormatException out
                // of the constructor.
                int theRet = Integer.parseInt(Util.getProperty(inProps, theRetKey, "-1"));
                int maxNo = Integer.parseInt(Util.getProperty(inProps, theMaxNoKey, "-1"));
                int maxSize = Integer.parseInt(Util.getProperty(inProps, theMaxSizeKey, "-1"));
                // Defaults to 1440 minutes, so a configuration without a frequency purges about
                // once a day.
                int theFreq = Integer.parseInt(Util.getProperty(inProps, theFreqKey, "1440"));
                String theInc = Util.getProperty(inProps, theIncKey, null);
                String theExc = Util.getProperty(inProps, theExcKey, null);

                FilePurgeThreadRec theRec = new FilePurgeThreadRec(theDir, theRet, maxNo, maxSize, theFreq, theInc,theExc);
                itsPurgeRecs[i] = theRec;
            }
        }
        // Set even with no configurations, so run still loops and sleeps while itsPurgeRecs is
        // null.
        itsIsRunning = true;
    }


    public boolean getHasConfiguration() { return itsPurgeRecs != null;}

    /**
     * Stop the purge thread
     */
    public void stop() { this.itsIsRunning = false; }

    /**
     * Runnable implementation
     */
    public void run()
    {
        // One try covers all records, so an exception from one record ends this pass and the
        // records after it wait until the next cycle.
        while (this.itsIsRunning)
        {

            //now check each purge configuration (if there are any)
            try
            {
                if (itsPurgeRecs != null)
                {
                    for (int i=0; i < itsPurgeRecs.length; i++)
                    {
                        FilePurgeThreadRec theRec = itsPurgeRecs[i];
                        theRec.runCheck();
                    }
                }
            }
            catch (Exception e)
            {
                Util_Logger.errorNoRaise(logger, "Detected exception in filesystem purge thread: "+e.getMessage(), e);
            }

            //now sleep
            //NOTE: Each purge configuration has its own frequency, the configurations are checked
            //every 2 mins
            try
            {
                Util_Logger.debug(logger, "Sleeping for 2 mins in filesystem purge thread");
                // The sleep sets the checking granularity: a record with a 5-minute frequency can
                // run up to two minutes late.
                Thread.sleep(2 * 60 * 1000);
            }
            catch(InterruptedException ignored)
            {
            }
        }
    }
}
