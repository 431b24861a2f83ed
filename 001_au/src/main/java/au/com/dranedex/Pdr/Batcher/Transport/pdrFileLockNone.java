package au.com.dranedex.Pdr.Batcher.Transport;

import au.com.dranedex.Util.FtpFileInfo;

/**
 * isValid always returns true and nothing is ever held.
 */
public class pdrFileLockNone implements pdrFileLockInt {
	
	@Override
	public void lockFile(FtpFileInfo file)
	{
       //No locking
	}
	
	@Override
	public boolean isValid() {
		//No locking so OK
		return true;
	}
	
	@Override
	public void release(){
       // No locking
	}
	
}
