/*
 * Extracts and builds archives, choosing the format from the file-name suffix regardless of case:
 * .zip, .7z, .tgz or .tar.gz, and plain .gz. unzip passes each zip or 7z entry to getZipEntry or
 * get7ZEntry, and handles tar and gzip inline. Every extracted path goes through requireInside,
 * which rejects any target that does not resolve under the destination directory. zip follows the
 * same suffix dispatch for writing and can delete the sources afterwards. The single-file overload
 * wraps one path in a list and stores it by base name. Both public methods catch every exception
 * and pass it to Util_Logger.error.
 */
package au.com.dranedex.Util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZipUtilities {
    private static Logger logger = LoggerFactory.getLogger(ZipUtilities.class);

    public final static int EOF = -1;
    /**
     * Returns the paths written, in archive order; directories and entries for which a helper
     * returns blank are left out. With nameOnly, entries lose their directory part and land
     * directly in destDir. On any exception the error is logged, and the list collected so far is
     * what remains; an unsupported suffix such as ".rar" therefore yields an empty list.
     */
    public static List<String> unzip(String zipFile, boolean nameOnly, String destDir)
                throws ApplicationException {
        List<String> results = new ArrayList<String>();

        try {
            // The suffix is matched after upper-casing, so "Data.Zip" and "data.ZIP" both take
            // this branch.
            if (zipFile.toUpperCase().endsWith(".ZIP")) {
                try (ZipFile zf = new ZipFile(zipFile)) {
                    Enumeration<? extends ZipEntry> entries = zf.entries();
                    while (entries.hasMoreElements()) {
                        ZipEntry entry = entries.nextElement();
                        String result = getZipEntry(zf, entry, nameOnly, destDir);
                        // getZipEntry returns null for directory entries and for entries rejected
                        // by requireInside, so those never reach the result list.
                        if (!Util.isBlank(result))
                            results.add(result);
                    }
                    zf.close();
                }
            }
            else if (zipFile.toUpperCase().endsWith(".7Z")) {
                try (SevenZFile sevenz = new SevenZFile(new File(zipFile))) {
                    // 7z entries are read sequentially: getNextEntry moves the archive to this
                    // entry, so get7ZEntry must consume its bytes before the next call.
                    SevenZArchiveEntry entry = sevenz.getNextEntry();
                    while (entry != null) {
                        String result = get7ZEntry(sevenz, entry, nameOnly, destDir);
                        if (!Util.isBlank(result))
                            results.add(result);
                        entry = sevenz.getNextEntry();
                    }
                    sevenz.close();
                }
            }
            else if (zipFile.toUpperCase().endsWith(".TGZ") || zipFile.toUpperCase().endsWith(".TAR.GZ")) {
                // unpack compressed tar file and place files in the specified directory
                try (InputStream fi = Files.newInputStream(Paths.get(zipFile));
                     BufferedInputStream bi = new BufferedInputStream(fi);
                     GzipCompressorInputStream gzi = new GzipCompressorInputStream(bi);
                     TarArchiveInputStream ti = new TarArchiveInputStream(gzi)){
                    ArchiveEntry entry = null;
                    // The tar stream itself yields only the current entry's bytes, so the
                    // Files.copy below copies exactly one entry per iteration.
                    while ((entry = ti.getNextEntry()) != null) {
                        // Directory entries are skipped; when structure is kept, directories are
                        // created instead as parents of the files inside them.
                        if (!entry.isDirectory()) {
                            // Checked before anything is written: with destDir "out", the entry
                            // "../x" normalizes outside "out", and the IOException aborts the
                            // whole extraction through the outer catch.
                            Path targetPath = requireInside(destDir, Paths.get(destDir, entry.getName()));
                            if (nameOnly) {
                                // Keeps only the last name component, so "a/b/c.txt" becomes
                                // destDir/c.txt. Two entries with the same base name write the
                                // same target, and the later one wins because of REPLACE_EXISTING.
                                targetPath = requireInside(destDir,
                                        Paths.get(destDir, targetPath.getFileName().toString()));
                            }
                            else {
                                Path parent = targetPath.getParent();
                                // Missing parent directories are created so Files.copy can open
                                // the target; this is only needed when the entry's path is kept.
                                if (parent != null && java.nio.file.Files.notExists(parent)){
                                    java.nio.file.Files.createDirectories(parent);
                                }
                            }
                            Files.copy(ti, targetPath, StandardCopyOption.REPLACE_EXISTING);
                            results.add(targetPath.toString());
                        }
                    }
                }
            }
            else if (zipFile.toUpperCase().endsWith(".GZ")) {
                // Only .gz names that are not .tgz or .tar.gz reach this branch, because those
                // suffixes are tested first.
                File zipFileObj = new File(zipFile);
                String filename = zipFileObj.getName();
                // The output takes the archive's name minus its last three characters, so
                // "data.csv.gz" becomes destDir/data.csv. The suffix test guarantees at least
                // three characters.
                Path targetPath = Paths.get(destDir, filename.substring(0, filename.length() - 3));
                try (GZIPInputStream gz = new GZIPInputStream(new FileInputStream(zipFile));
                     FileOutputStream fos = new FileOutputStream(targetPath.toFile())) {

                    // copy GZIPInputStream to FileOutputStream
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = gz.read(buffer)) > 0) {
                        fos.write(buffer, 0, len);
                    }

                    results.add(targetPath.toString());
                }
            }
            else {
                // Thrown into the catch below, so an unsupported format is logged the same way as
                // an I/O failure.
                throw new Exception("Unsupported compression file format");
            }
        }
        catch (Exception e) {
            Util_Logger.error(logger, "Error processing zip file " + zipFile + ": " + e.getMessage(), e);
        }
        return results;
    }

    /**
     * Resolves destDir to an absolute, normalized base; a blank destDir becomes the empty path,
     * which resolves to the working directory. Throws if the normalized target does not start with
     * that base. Path.startsWith compares whole name components, so "/out2/x" is not treated as
     * inside "/out". The target is returned unchanged so callers can chain the check.
     */
    private static Path requireInside(String destDir, Path target) throws IOException {
        Path base = Paths.get(Util.isBlank(destDir) ? "" : destDir).toAbsolutePath().normalize();
        if (!target.toAbsolutePath().normalize().startsWith(base))
            throw new IOException("Archive entry is outside of the target directory: " + target);
        return target;
    }

    /**
     * With a blank destDir the entry name is used as given, relative to the working directory, and
     * nameOnly does not shorten it. Otherwise the file goes under destDir, stripped to its base
     * name when nameOnly is set. Returns the file's path passed through Util.getFileUrl for a file
     * entry, and null for directories or entries rejected before the name is computed.
     */
    private static String getZipEntry(ZipFile zf, ZipEntry entry, boolean nameOnly, String destDir)
            throws ApplicationException {
        String newFilename = null;
        try {
            File newFile = null;
            if (Util.isBlank(destDir))
                newFile = new File(entry.getName());
            else
                newFile = new File(destDir, nameOnly ? new File(entry.getName()).getName() : entry.getName());
            // The result is ignored because newFile already is the target; only the possible
            // IOException matters, which is caught and logged below.
            requireInside(destDir, newFile.toPath());

            if (entry.isDirectory()) {
                // Directory entries create directories only when the archive's structure is kept.
                if (!nameOnly)
                    newFile.mkdirs();
            }
            else {
                newFilename = Util.getFileUrl(newFile.getPath());
                String parent = newFile.getParent();
                if (parent != null) {
                    File parentDir = new File(Util.getFileUrl(parent));
                    if (!nameOnly)
                        parentDir.mkdirs();
                }

                // Copies byte by byte, with both sides buffered so each single-byte read and write
                // does not touch the file system.
                try (BufferedInputStream bis = new BufferedInputStream(zf.getInputStream(entry));
                     BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(newFile))) {

                    int b;
                    while ((b = bis.read()) != -1) {
                        bos.write((byte) b);
                    }
                    bos.close();
                }
            }
        } catch (ZipException err) {
            Util_Logger.error(logger, "Detected zip exception: " + err.getMessage(), err);
        } catch (IOException err) {
            Util_Logger.error(logger, "Detected IO exception: " + err.getMessage(), err);
        }
        return newFilename;
    }

    /**
     * Works like getZipEntry, but the content comes from the SevenZFile's current entry. It must
     * be called right after getNextEntry has returned this entry; zf.read then yields only this
     * entry's bytes until it returns -1.
     */
    private static String get7ZEntry(SevenZFile zf, SevenZArchiveEntry entry, boolean nameOnly, String destDir)
            throws ApplicationException {
        String newFilename = null;
        try {
            File newFile = null;
            if (Util.isBlank(destDir))
                newFile = new File(entry.getName());
            else
                newFile = new File(destDir, nameOnly ? new File(entry.getName()).getName() : entry.getName());
            requireInside(destDir, newFile.toPath());

            if (entry.isDirectory()) {
                if (!nameOnly)
                    newFile.mkdirs();
            }
            else {
                newFilename = Util.getFileUrl(newFile.getPath());
                String parent = newFile.getParent();
                if (parent != null) {
                    File parentDir = new File(Util.getFileUrl(parent));
                    if (!nameOnly)
                        parentDir.mkdirs();
                }

                try (FileOutputStream fos = new FileOutputStream(newFile)) {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = zf.read(buffer)) > 0) {
                        fos.write(buffer, 0, len);
                    }
                    fos.close();
                }
            }
        } catch (ZipException err) {
            Util_Logger.error(logger, "Detected zip exception: " + err.getMessage(), err);
        } catch (IOException err) {
            Util_Logger.error(logger, "Detected IO exception: " + err.getMessage(), err);
        }
        return newFilename;
    }

    /**
     * Creates or overwrites zipFile with the given sources, in list order, choosing the format
     * from the suffix. For zip and 7z, nameOnly stores "/tmp/a.csv" as "a.csv"; otherwise the path
     * string is stored exactly as passed. Sources are deleted only if every step before deletion
     * completed without an exception.
     */
    public static void zip(String zipFile, List<String> files, boolean deleteSources, boolean nameOnly)
                throws ApplicationException {

        // One 1024-byte buffer is shared by every branch's copy loop.
        byte[] buffer = new byte[1024];

        try {
            if (zipFile.toUpperCase().endsWith(".ZIP")) {
                // FileOutputStream truncates any existing archive, so entries are never added to
                // an old file.
                try (ZipOutputStream gizos = new ZipOutputStream(new FileOutputStream(zipFile))) {
                    gizos.setLevel(Deflater.DEFAULT_COMPRESSION);
                    for (String sourceFile : files) {
                        FileInputStream in = new FileInputStream(sourceFile);
                        String entryName = nameOnly ? new File(sourceFile).getName() : sourceFile;
                        gizos.putNextEntry(new ZipEntry(entryName));

                        // transfer bytes from the input stream to the ZIP
                        int len;
                        while ((len = in.read(buffer)) > 0) {
                            gizos.write(buffer, 0, len);
                        }

                        // complete the entry
                        gizos.closeEntry();
                        in.close();
                    }

                    // complete the ZIP file
                    gizos.close();
                }
            }
            else if (zipFile.toUpperCase().endsWith(".7Z")) {
                SevenZOutputFile sevenzOutput = new SevenZOutputFile(new File(zipFile));
                for (String sourceFile : files) {
                    File _sourceFile = new File(sourceFile);
                    try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(_sourceFile))){
                        // add a file entry
                        SevenZArchiveEntry entry = sevenzOutput.createArchiveEntry(
                                _sourceFile, nameOnly ? _sourceFile.getName() : sourceFile);
                        sevenzOutput.putArchiveEntry(entry);
                        // copy the file content
                        int len;
                        while ((len = in.read(buffer)) > 0) {
                            sevenzOutput.write(buffer, 0, len);
                        }
                        // complete the file
                        sevenzOutput.closeArchiveEntry();
                    }
                }
                // Closing finishes the 7z archive; until then the entries written are not a
                // complete archive.
                sevenzOutput.close();
            }
            else if (zipFile.toUpperCase().endsWith(".TGZ") || zipFile.toUpperCase().endsWith(".TAR.GZ")) {
                try (OutputStream fo = Files.newOutputStream(Paths.get(zipFile));
                     BufferedOutputStream bo = new BufferedOutputStream(fo);
                     GzipCompressorOutputStream gzo = new GzipCompressorOutputStream(bo);
                     TarArchiveOutputStream to = new TarArchiveOutputStream(gzo)){
                    for (String path : files) {
                        File file = new File(path);
                        // Tar entries always use the base name, whatever nameOnly says. The entry
                        // size is taken from the file here, so the bytes copied next must match
                        // it.
                        TarArchiveEntry entry = new TarArchiveEntry(file, file.getName());
                        to.putArchiveEntry(entry);
                        Files.copy(Paths.get(file.getPath()), to);
                        to.closeArchiveEntry();
                    }
                    // Writes the closing tar records before the gzip and file streams close.
                    to.finish();
                }
            }
            else if (zipFile.toUpperCase().endsWith(".GZ")) {
                // The first source creates or truncates the .gz file and later ones append, so two
                // sources give one file holding two gzip members back to back.
                boolean append = false;
                for (String sourceFile : files) {
                    try (GZIPOutputStream gzos = new GZIPOutputStream(new FileOutputStream(zipFile, append));
                         FileInputStream in = new FileInputStream(sourceFile)) {

                        // transfer bytes from the input stream to the GZIP
                        int len;
                        while ((len = in.read(buffer)) > 0) {
                            gzos.write(buffer, 0, len);
                        }
                    }
                    append = true;
                }
            }
            else {
                throw new Exception("Unsupported compression file format");
            }

            // Reached only when no branch above threw, so a failed archive never loses its
            // sources.
            if (deleteSources) {
                for (String sourceFile : files) {
                    FileUtilities.deleteFile(sourceFile);
                }
            }
        } catch (Exception e) {
            Util_Logger.error(logger, "Detected zip exception: " + e.getMessage(), e);
        }
    }

    /**
     * nameOnly is fixed to true, so the entry is stored under the file's base name.
     */
    public static void zip(String zipFile, String file, boolean deleteSource)
            throws ApplicationException {
        List<String> files = new ArrayList<>();
        files.add(file);
        ZipUtilities.zip(zipFile, files, deleteSource, true);
    }
}
