/*
 * Static helpers for deleting, moving, copying and archiving files, testing whether a file can be
 * locked, and creating empty files. Most calls go through java.nio.file.Files with paths built
 * from the given strings or File objects. FileLockWrapper relies on touch and deleteFile to create
 * and remove non-persistent lock files.
 */
package au.com.dranedex.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class FileUtilities {

	/**
	 * Subdirectories are entered only if the filter accepts them, and only non-directory entries
	 * are deleted; the directories themselves stay in place. Once one deletion fails, && skips the
	 * calls for later entries, so the result is false and those entries are left.
	 */
	public static boolean deleteRecursive(File path, FilenameFilter filter) throws FileNotFoundException {
		if (!path.exists())
			throw new FileNotFoundException(path.getAbsolutePath());
		boolean ret = true;
		if (path.isDirectory()) {
			for (File f : path.listFiles(filter)) {
				ret = ret && FileUtilities.deleteRecursive(f,filter);
			}
		}
		else
		{
			try {
				FileUtilities.deleteFile(path);
			} catch (Exception ignore) {
				ret = false;				
			}
		}
		return ret;
	}

	public static boolean deleteRecursive(String strPath, FilenameFilter filter) throws FileNotFoundException
	{
		return deleteRecursive(new File(strPath),filter);
	}
	
	public static boolean fileExists(String path) throws IOException
    {
    	return Files.exists(Paths.get(path));
    }
	
	public static boolean fileExists(File file) throws IOException
    {
    	return Files.exists(Paths.get(file.getPath()));
    }

	public static boolean deleteFile(File path) throws IOException {
		// Returns false rather than throwing when the file does not exist.
		return Files.deleteIfExists(Paths.get(path.getPath()));
	}

	public static boolean deleteFile(String strPath) throws IOException {
		return Files.deleteIfExists(Paths.get(strPath));
	}
	
	public static boolean deleteFile(FtpFileInfo fi) throws IOException {
		return Files.deleteIfExists(Paths.get(fi.getDirectory(), fi.getFilename()));
	}

	public static void renameFile(String fromstr, String tostr) throws IOException {
		// REPLACE_EXISTING lets the move overwrite an existing target.
		Files.move(Paths.get(fromstr), Paths.get(tostr), StandardCopyOption.REPLACE_EXISTING);
	}
	
	public static void renameFile(File from, File to) throws IOException {
		renameFile(from.getPath(), to.getPath());
	}
	
	public static void copy(File from, File to) throws IOException {
		Files.copy(Paths.get(from.getPath()), Paths.get(to.getPath()), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
	}
	
	public static void archiveFile(String path, String archiveDir) throws IOException {
		File fileToArchive = new File(path);
		// archiveFile("/in/a.txt", "/arch") creates "/arch" if needed and moves the file to
		// "/arch/a.txt"; the mkdirs result is ignored, so a directory that cannot be made surfaces
		// as an IOException from the move.
		File archiveDirFile = new File(archiveDir+File.separator);
		archiveDirFile.mkdirs();
		renameFile(fileToArchive, new File(archiveDirFile, fileToArchive.getName()));
	}	

	/**
	 * Returns true only if this process could take the lock at that moment; the lock is released
	 * before returning, so another process can lock the file right after. Mode "rw" creates the
	 * file if it is missing, and any exception, including a lock already held in this JVM, gives
	 * false.
	 */
	public static boolean checkFileIsNotLocked(String lockFileName)
	{
		boolean ok = false;
		RandomAccessFile raf = null;
		FileChannel channel = null;
		FileLock lock = null;
		try
		{
			File inputFile = new File(lockFileName);
			raf = new RandomAccessFile(inputFile, "rw");
			channel = raf.getChannel();
			lock = channel.tryLock();
			if (lock != null)
				ok = true;
		} catch (Exception ignored)	{
		}
		finally {
			try {
				if (lock != null && lock.isValid())
					lock.release();
				if (channel != null)
					channel.close();
				raf=null;
			} catch (Exception ignored) {}
		}
		return ok;
	}
	
	/**
	 * Creates the file or truncates an existing one to zero length; synchronized on the class, and
	 * any failure is ignored.
	 */
	public static synchronized void touch(File f)
    {
    	try {
			OutputStream o = new FileOutputStream(f);
			if (o!=null)
				o.close();
		}
    	catch (Exception ignored) {}
    }
}
