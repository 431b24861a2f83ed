/*
 * Declares the operations every transport must provide: changing directories, listing,
 * downloading, uploading, deleting and renaming remote files, checking existence, and reporting
 * capabilities. Files move between a local directory and a remote path, and a lock from lockFile
 * is later passed back to releaseFileLock.
 */
package au.com.dranedex.Pdr.Batcher.Transport;

import au.com.dranedex.Util.FtpFileInfo;

import java.util.Date;
import java.util.Map;

/**
 * Base interface supported by any Transport class
 */
public interface pdrConnectionInt {
	public void makeDir(String path) throws Exception;
	public void changeDir(String path) throws Exception;
	/**
	 * Results are keyed by bare file name, so entries sharing a name within one listing keep only
	 * the last one stored.
	 */
	public Map<String, FtpFileInfo> listFiles(String path, String fileMask) throws Exception;
	/**
	 * The Google implementation writes the download to localPath plus "/" plus fileName, setting
	 * its modified time only when fileModifiedDate is non-null.
	 */
	public Date getFile (String remotePath, String localPath, String fileName, Date fileModifiedDate) throws Exception;
	public void putFile (String localPath, String fileName, String remotePath, Date fileModifiedDate, boolean deleteAfterUpload) throws Exception;
	public void deleteFile (String path, String fileName) throws Exception;
	public String getDataSourceId();
	public void setBandwidthThrottle(int kBytesPerSec);
	public void setTransferBufferSize(int bytes);
	public void disconnect() throws Exception;
	public boolean exists(String path, String fileName) throws Exception;
	public boolean exists(FtpFileInfo ffi) throws Exception;
	public boolean logOperations();
	public void renameFile(String oldPath, String oldFileName, String newPath, String newFileName) throws Exception;
	/**
	 * The Google implementation returns a lock object that holds nothing, so its releaseFileLock
	 * does nothing.
	 */
	public pdrFileLockInt lockFile(FtpFileInfo ffi);
	public void releaseFileLock(pdrFileLockInt lock);
	
	/**
	 * @return true if this connection supports wildcards in an ls command
	 */
	public boolean supportsFileMasks();
	/**
	 * @return true if this connection supports file timestamps
	 */
	public boolean supportsFileTimestamps();

}
