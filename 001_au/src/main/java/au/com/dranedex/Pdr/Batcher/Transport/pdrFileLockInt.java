package au.com.dranedex.Pdr.Batcher.Transport;

import au.com.dranedex.Util.FtpFileInfo;

/** Interface for operations to manage a process lock on a file */

public interface pdrFileLockInt {
	/**
	 * release must cope with a lockFile call that failed or locked nothing.
	 */
	public void lockFile(FtpFileInfo file);
	public boolean isValid();
	public void release();
}
