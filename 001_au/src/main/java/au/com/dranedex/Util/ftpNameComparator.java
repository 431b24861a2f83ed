/*
 * Orders FtpFileInfo items with plain files before directories, then by file name.
 * requiresTimestamp returns false because this ordering never reads modification dates.
 */
package au.com.dranedex.Util;

class ftpNameComparator implements FtpFileComparatorInt {

	@Override
	public int compare(Object o1, Object o2) {
		int result = 0;
		FtpFileInfo file1 = (FtpFileInfo)o1;
		FtpFileInfo file2 = (FtpFileInfo)o2;

		//  files sorted before directories
		result = ((Boolean)file1.isDirectory()).compareTo(file2.isDirectory());
		if (result==0)
		{
		    result = file1.getFilename().compareTo(file2.getFilename());
		}

		return result;
	}

	@Override
	public boolean requiresTimestamp() {
		return false;
	}
}
