/*
 * Holds an exclusive operating-system lock on one file and lets the holder read and rewrite that
 * file's contents. Call setFileLock first, since the other methods work from the file, channel and
 * lock it stores. A non-persistent lock file is created empty when locked and deleted when
 * released; a persistent one keeps its contents across runs.
 */
package au.com.dranedex.Util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileLockWrapper
{
	private static Logger logger= LoggerFactory.getLogger(FileLockWrapper.class);

	private String itsLockFile;
	private RandomAccessFile raf;
	private FileChannel channel;
	private FileLock lock;
	private boolean persistentFile;

	public boolean setFileLock(String lockFileName, boolean persistent)
	{
		itsLockFile = lockFileName;
		persistentFile = persistent;
		boolean ok = false;
		try {
			File lockFile = new File(lockFileName);
			if (!persistent)
				FileUtilities.touch(lockFile);
			// "rwd" mode writes each content update to the storage device synchronously, so
			// contents written by updateLockFile are on disk before the call returns.
			raf = new RandomAccessFile(lockFile, "rwd");
			channel = raf.getChannel();
			// tryLock returns null when another process holds the lock, and the method then
			// returns false.
			lock = channel.tryLock();
			if (lock != null)
				ok = true;
			else
				channel.close();
		} catch (Exception ex) 
		{
			Util_Logger.errorNoRaise(logger, "Error setting lock file: "+ex.getMessage(),ex);
		}
		return ok;
	}
	
	public String readFile() throws IOException
	{
		String retstr = null;
		if (channel != null)
		{
			channel.position(0);
			// The buffer is sized to the whole current file, and the channel is rewound first so
			// the read starts at byte zero.
			ByteBuffer buff = ByteBuffer.allocate((int) channel.size());
			channel.read(buff);
			retstr = new String(buff.array());			
		}
		return retstr;
	}

	public void updateLockFile(String contents)
	{
		if (lock != null)
		{
			try {
				// Truncating first stops old bytes from surviving a shorter write: rewriting
				// "12345" with "9" would otherwise leave "92345".
				raf.setLength(0);
				channel.position(0);
				channel.write(ByteBuffer.wrap(contents.getBytes()));
			} catch (Exception ex)
			{
				Util_Logger.warning(logger, "Error updating lock file: "+ex.getMessage(), ex);
			}
		}
	}
	
	public void releaseFileLock()
	{
		try {
			if (lock != null)
			{
				// Closing the channel also releases its locks, so the isValid check below usually
				// finds the lock already gone and skips release.
				if (channel != null)
					channel.close();
				if (lock.isValid())
					lock.release();
				if (!persistentFile)
					FileUtilities.deleteFile(itsLockFile);
			}			
		}
		catch (IOException ex) {
			Util_Logger.errorNoRaise(logger,"Error releasing lock file: "+ex.getMessage(),ex);
		}
	}
}
