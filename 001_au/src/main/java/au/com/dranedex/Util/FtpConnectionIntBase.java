/*
 * Holds state shared by FTP connection implementations: the id used by toString, and the flag that
 * tells dir whether to fetch modification times. chdir is routed through chdirImp, which each
 * subclass supplies.
 */
package au.com.dranedex.Util;

import java.io.IOException;

public abstract class FtpConnectionIntBase implements FtpConnectionInt {

	private String itsId;
	private boolean itsExtractLastModifiedDate;
	private String itsCurrDir;
	
	public FtpConnectionIntBase() {
		// Constructor for derived classes
	}
	
	public void setId(String id) {
		itsId = id;
	}
	public String getId() {
		return itsId;
	}
	
	public String toString() {
		return getId();
	}
	
	// Getters / setters
	public boolean getExtractLastModifiedDate() {
		return itsExtractLastModifiedDate;
	}
	public void setExtractLastModifiedDate(boolean extractLastModifiedDate) {
		this.itsExtractLastModifiedDate = extractLastModifiedDate;
	}

	// Public chDir base version
	public void chdir(String directory) throws FtpException,
			IOException {
		
		// When no directory is recorded, the request goes straight to chdirImp. When one is
		// recorded, a case-insensitive match skips the server call. Otherwise the new directory is
		// recorded only after chdirImp returns, so a thrown FtpException leaves itsCurrDir
		// unchanged.
		if (Util.isBlank(itsCurrDir)) {
			// No current directory
			chdirImp(directory);
		} else {
			// Current directory already set
			if (!directory.equalsIgnoreCase(itsCurrDir)) {
				chdirImp(directory);
				itsCurrDir = directory;
			}
		}
	}
	
	// chDir Implementation-specific
	protected abstract void chdirImp(String directory) throws FtpException, IOException;
	
}
