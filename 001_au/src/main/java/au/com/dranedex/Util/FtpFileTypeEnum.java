package au.com.dranedex.Util;

/**
 * Type of FTP file.<p>
 */

public enum FtpFileTypeEnum
{
	/**
	 * FtpFileInfo.isDirectory tests only for DIRECTORY, so any other value counts as a plain file.
	 */
	FILE,
	DIRECTORY
}
