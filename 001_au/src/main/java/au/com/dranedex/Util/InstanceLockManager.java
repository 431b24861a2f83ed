/*
 * Holds one process-wide file lock through a lazily created singleton whose constructor registers
 * a shutdown hook that releases the lock. setLock creates a new FileLockWrapper and takes the
 * lock, touchLockFile stamps the file with the current time, and releaseLock frees it.
 * touchLockFile and releaseLock do nothing before setLock has run.
 */
package au.com.dranedex.Util;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InstanceLockManager {
	private static Logger logger = LoggerFactory.getLogger(InstanceLockManager.class);

	private FileLockWrapper itsLockFile;
	
	private InstanceLockManager() {
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				InstanceLockManager.releaseLock();
			}
		});		
	}

	private static class SingletonHolder { 
		private static InstanceLockManager instance = new InstanceLockManager();
	}

	public static InstanceLockManager getInstance() {
		return SingletonHolder.instance;
	}	
	
	public boolean setLock(String szLockFile) {
		itsLockFile = new FileLockWrapper();
		return itsLockFile.setFileLock(szLockFile, false);
	}

	public void touchLockFile() {
		if (itsLockFile != null) {
			itsLockFile.updateLockFile(Util.dateToStr(new Date(), "dd/MM/yyyy HH:mm:ss"));
		}
	}
	
	public static void releaseLock() {
		InstanceLockManager.getInstance().releaseFileLock();
	}
	
	private void releaseFileLock() {
		if (itsLockFile != null) {
			itsLockFile.releaseFileLock();
		}
	}

}
