package au.com.dranedex.Pdr.Batcher.Transport;

import au.com.dranedex.Util.FileUtilities;
import au.com.dranedex.Util.FtpFileInfo;

/** Class that implements and manages a file based lock of local open windows files */
public class pdrFileLockLocal implements pdrFileLockInt {
	
	String thePath;

	@Override
	public void lockFile(FtpFileInfo file){
	   // Directories record no path, so isValid stays true for them.
	   if (!file.isDirectory()) {
           //Keep the reference around for validity checks
			thePath= new String(file.getPath());
	   }
	}
	
	@Override
	public boolean isValid() {
		if (thePath!=null) {
			return FileUtilities.checkFileIsNotLocked (thePath);
		} else
			return true;
	}
	
	/**
	 * No handle is held open, so there is nothing to release.
	 */
	@Override
	public void release(){
	}
	
}
