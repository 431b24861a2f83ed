/*
 * Compresses a single file from the work directory into an archive of the configured type,
 * defaulting to zip, and returns a descriptor for the archive in place of the original. acceptFile
 * is the inverse of the unzip translator's extension check, so files already ending in .zip, .7z,
 * .gz or .tgz are not recompressed and, in transformSourceFile, go through the default translator
 * instead.
 */
package au.com.dranedex.Pdr.Batcher.Translation;

import au.com.dranedex.Util.FtpFileInfo;
import au.com.dranedex.Util.Util;
import au.com.dranedex.Util.ZipUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class pdrFileTranslationZip
    extends pdrFileTranslationBase
    implements pdrFileTranslationInt
{

    private static final String PARAM_COMPRESSION_TYPE = "type";

    public pdrFileTranslationZip()
    {
        super("ZIP");
        // The type value becomes the archive's extension exactly as given, keeping its case.
        super.registerParam("t", PARAM_COMPRESSION_TYPE, false, "The compression type. Valid values are zip (default), 7z and tgz");
    }

    @Override
    public boolean acceptFile(FtpFileInfo pfi)
    {
        return !
                (
                pfi.getFilename().toUpperCase().endsWith(".ZIP")
                || pfi.getFilename().toUpperCase().endsWith(".7Z")
                || pfi.getFilename().toUpperCase().endsWith(".GZ")
                || pfi.getFilename().toUpperCase().endsWith(".TGZ")
                );
    }

    @Override
    public List<FtpFileInfo> translateFile(FtpFileInfo pfi, String workDir, int uid) throws Exception
    {
        //	Default behaviour is to just return the supplied parameter
        List<FtpFileInfo> results = new ArrayList<FtpFileInfo>();

        //	The compression type, defaults to zip
        String compressionType = Util.isBlank(getParam(PARAM_COMPRESSION_TYPE), "zip");

        //	Source file
        String sourcePath = workDir + "/" + pfi.getFilename();

        //	Output filename
        String targetFilename = pfi.getName() + "." + compressionType;
        // For gz, the extension is appended to the full file name, so data.csv becomes
        // data.csv.gz; every other type appends it to getName() instead.
        if (compressionType.equalsIgnoreCase("GZ"))
        {
            targetFilename = pfi.getFilename() + "." + compressionType;
        }
        String targetPath = workDir + "/" + targetFilename;

        //	Zip file
        ZipUtilities.zip(targetPath, sourcePath, true);

        //	The result
        FtpFileInfo pfi2 = (FtpFileInfo)pfi.clone();
        pfi2.setDirectory(workDir);
        // The result carries the archive's name and size, so later translators see the archive
        // rather than the source file.
        pfi2.setFilename(targetFilename);
        pfi2.setSize((new File(targetPath)).length());
        results.add(pfi2);

        //	Send back translations
        return results;
    }

}
