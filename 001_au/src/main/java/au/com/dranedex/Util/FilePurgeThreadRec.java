/*
 * Applies one directory's purge rules: a retention age, a maximum file count and a maximum total
 * size, each active only when above zero, plus include and exclude masks. Files are filtered
 * through accept, sorted with the COMPARE_NEWEST comparator and walked in order, deleting each
 * file any active rule marks. runCheck is the entry point; it gates purges on the configured
 * frequency and computes the cutoff date that doPurge relies on, so doPurge must not run before
 * that date is set.
 */
package au.com.dranedex.Util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Encapsulates logic for checking one particular directory for purging.
 */
class FilePurgeThreadRec implements FilenameFilter
{
    private static Logger logger = LoggerFactory.getLogger(FilePurgeThreadRec.class);

    private String itsDirectory;
    private int itsRententionMins;
    private int itsMaxNoFiles;
    /**
     * Held as a long so the byte limit computed from it in doPurge is done in long arithmetic.
     */
    private long itsMaxSizeMB;
    private int itsPurgeFrequencyMins;
    private String[] itsIncludeFileMask;
    private String[] itsExcludeFileMask;
    private Date itsLastRun;
    /**
     * The retention cutoff, now minus itsRententionMins; files last modified before it are
     * deleted.
     */
    private Date itsLastRunPurgeDate;
    /**
     * Null until the first purge, so the first runCheck always purges.
     */
    private Date itsNextRun;

    public FilePurgeThreadRec(String inDirectory,
                              int inRetentionMins,
                              int inMaxNoFiles,
                              int inMaxSizeInMB,
                              int inPurgeFrequencyMins,
                              String inIncludeFileMask,
                              String inExcludeFileMask)
    {
        itsDirectory = inDirectory;
        itsRententionMins = inRetentionMins;
        itsMaxNoFiles = inMaxNoFiles;
        itsMaxSizeMB = inMaxSizeInMB;
        itsPurgeFrequencyMins = inPurgeFrequencyMins;
        // Masks are lowercased and split at commas, so "*.LOG,*.tmp" becomes two patterns; a null
        // mask leaves the array null.
        if (inIncludeFileMask != null)
            itsIncludeFileMask = inIncludeFileMask.toLowerCase().split(",");
        if (inExcludeFileMask != null)
            itsExcludeFileMask = inExcludeFileMask.toLowerCase().split(",");
    }

    /**
     * Filter for listFiles method. Returns files that are candidates for purging from the directory.
     *
     * @see java.io.FilenameFilter#accept(File, String)
     */
    @Override
    public boolean accept(File dir, String name)
    {
        // Directories and other non-regular entries are never offered for deletion.
        boolean ok = new File(dir.getPath()+File.separator+name).isFile();
        if (ok)
        {
            //only process for deletion, if one of the options is defined (otherwise this is a no-op config)
            ok = itsRententionMins > 0 || itsMaxNoFiles > 0 || itsMaxSizeMB > 0;
        }

        if (ok)
        {
            // Only names that pass the include and exclude masks are returned.
            ok = Util.checkFileMask(name, itsIncludeFileMask, itsExcludeFileMask);
        }

        return ok;
    }

    /**
     * Uses a strict after comparison, so a check landing exactly on itsNextRun waits for the next
     * cycle.
     */
    private boolean runAgain(Date inNow) {
        if (itsNextRun == null)
            return true;
        return inNow.after(itsNextRun);
    }

    private void doPurge() {
        File theDir = new File(itsDirectory);
        File[] theFiles = theDir.listFiles(this);
        if (theFiles != null)
        {
            // The count and size rules keep the files earliest in this order and delete the ones
            // after, so this sort decides which files survive.
            Arrays.sort(theFiles, FileComparator.getComparator(FileComparator.COMPARE_NEWEST));

            int noPurged=0;
            long totalSize=0;
            for (int i=0; i < theFiles.length; i++)
            {
                // both conditions below need to be checked to accurately count total size
                boolean delete=false;

                if (itsRententionMins > 0) {
                    // Assigned rather than set, but it runs first, so the count and size rules
                    // below can still only turn delete on.
                    delete=theFiles[i].lastModified() < itsLastRunPurgeDate.getTime();
                }
                // With a limit of 3, indexes 0 to 2 are kept and every later file is deleted.
                if (itsMaxNoFiles > 0 && i >= itsMaxNoFiles)
                    delete = true;
                if (itsMaxSizeMB>0) {
                    totalSize += theFiles[i].length();
                    // Deleted files still count toward the total, so once the limit is passed
                    // every later file goes: with 10 MB and files of 6, 5 and 2 MB the totals 6,
                    // 11 and 13 keep only the first.
                    if (totalSize > itsMaxSizeMB*1024*1024)
                        delete = true;
                }

                if (delete) {
                    if (theFiles[i].delete()) {
                        Util_Logger.debug(logger, "Purged file "+theFiles[i].getPath());
                        noPurged++;
                    } else {
                        Util_Logger.warning(logger, "Error purging file "+theFiles[i].getName());
                    }
                }
            }

            // Builds a description of the active rules for the summary log line.
            StringBuffer buff = new StringBuffer();

            if (itsRententionMins > 0) {
                buff.append(" with last modified date < "+Util.dateToStr(itsLastRunPurgeDate,"dd-MM-yyyy HH:mm:ss"));
            }
            if (itsMaxNoFiles > 0) {
                if (buff.length() > 0)
                    buff.append(" and");
                buff.append(" leaving only the "+itsMaxNoFiles+" most recent files");
            }
            if (itsMaxSizeMB > 0) {
                if (buff.length() > 0)
                    buff.append(" and");
                buff.append(" removing the oldest files to limit total size to a maximum of "+itsMaxSizeMB+"MB");
            }
            Util_Logger.info(logger, "Purged "+noPurged+" files from directory "+itsDirectory+buff.toString());
        }
    }

    /**
     * Check if the purge should be run on the purge directory and perform purge if required
     */
    public void runCheck() {
        Date now = new Date();
        if (runAgain(now))
        {
            // The cutoff is taken from the same instant used for the frequency check, so every
            // file in this pass is judged against one date.
            itsLastRunPurgeDate = Util.dateOffset(now, -itsRententionMins, Calendar.MINUTE);
            doPurge();
            itsLastRun = new Date();
            // The next run counts from when this purge finished, so a slow purge pushes later runs
            // back.
            itsNextRun= Util.dateOffset(itsLastRun, itsPurgeFrequencyMins, Calendar.MINUTE);
        }
    }


}
