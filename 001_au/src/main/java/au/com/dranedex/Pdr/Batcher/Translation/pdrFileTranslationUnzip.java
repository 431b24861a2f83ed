/*
 * Expands an archive in the work directory into the files it holds, replacing its one descriptor
 * with one per extracted file. Files are accepted purely by extension, compared
 * case-insensitively. Each result is a clone of the archive's descriptor with the extracted file's
 * name and size.
 */
package au.com.dranedex.Pdr.Batcher.Translation;

import au.com.dranedex.Util.FtpFileInfo;
import au.com.dranedex.Util.ZipUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class pdrFileTranslationUnzip
    extends pdrFileTranslationBase
    implements pdrFileTranslationInt
{

    private static Logger logger = LoggerFactory.getLogger(pdrFileTranslationUnzip.class);

    public pdrFileTranslationUnzip()
    {
        super("UNZIP");
    }

    @Override
    public boolean acceptFile(FtpFileInfo pfi)
    {
        // Names are upper-cased before matching, so data.zip and DATA.Zip both qualify.
        return
                pfi.getFilename().toUpperCase().endsWith(".ZIP")
                || pfi.getFilename().toUpperCase().endsWith(".7Z")
                || pfi.getFilename().toUpperCase().endsWith(".GZ")
                || pfi.getFilename().toUpperCase().endsWith(".TGZ");
    }

    @Override
    public List<FtpFileInfo> translateFile(FtpFileInfo pfi, String workDir, int uid) throws Exception
    {
        //	Default behaviour is to just return the supplied parameter
        List<FtpFileInfo> results = new ArrayList<FtpFileInfo>();

        //	Unzip file
        List<String> extractedFiles = ZipUtilities.unzip(workDir + "/" + pfi.getFilename(), true, workDir);
        // If the archive yields no files, the result list is empty and transformSourceFile carries
        // no entry for it into later translators.
        for (String s : extractedFiles)
        {
            //	Extracted file
            FtpFileInfo pfi2 = (FtpFileInfo)pfi.clone();
            pfi2.setDirectory(workDir);
            File f = new File(s);
            // Only the base name is kept; the directory is the workDir passed to unzip.
            pfi2.setFilename(f.getName());
            pfi2.setSize(f.length());
            results.add(pfi2);
        }

        //	Send back translations
        return results;
    }

}
