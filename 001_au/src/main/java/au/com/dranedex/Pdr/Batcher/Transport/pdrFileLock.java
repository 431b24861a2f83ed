/*
 * Takes an exclusive operating-system lock on an existing file through a read-write channel,
 * reports whether that lock still holds, and releases it along with the file handle; lockFile must
 * run first for isValid to report true.
 */
package au.com.dranedex.Pdr.Batcher.Transport;

import au.com.dranedex.Util.FtpFileInfo;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

/** Class that implements and manages a file based lock */
public class pdrFileLock implements pdrFileLockInt {

	private RandomAccessFile _file;
	private FileChannel _channel;
	private FileLock _lock;
	
	@Override
	public void lockFile(FtpFileInfo file){
	   try {
		   File fileorg = new File(file.getDirectory(), file.getFilename());
		   // A missing file leaves every field unset, so isValid stays false.
		   if (fileorg.exists()) {
			   _file = new RandomAccessFile(fileorg,"rw");
			   _channel = _file.getChannel();
			   // tryLock returns null at once when another program holds the lock, so isValid then
			   // reports false.
			   _lock = _channel.tryLock();
		   }
	   } catch (Exception ex) {
		   release();   // don't retain any reference to a lock
	   }

	}
	
	@Override
	public boolean isValid() {
		if (_lock!=null) return _lock.isValid();
		return false;
	}
	
	@Override
	public void release(){
		try {
		   if (_lock!=null) {
			   if (_lock.isValid()) _lock.release();
		   }
		   if (_file!=null) _file.close();
	   } catch (Exception ex) {
		   // do nothing (already released)
	   }
	}
	
}
