package au.com.dranedex.Util;

import java.io.File;
import java.util.Comparator;

/** File comparator by modification time, newest first, then by name */
class fileNewestComparator implements Comparator
{
	public fileNewestComparator() {
 	}
	/**
	 * Swapping the arguments in the Long comparison sorts newest first, and ties fall back to
	 * name. A missing file reports time 0 and so sorts last.
	 */
	public int compare(Object o1, Object o2) {
		int result = 0;
		File file1 = (File)o1;
		File file2 = (File)o2;

		//  files sorted before directories
		result = ((Boolean)file1.isDirectory()).compareTo(file2.isDirectory());
		if (result==0)
		{
		    long file1DateTime = ((File)file1).lastModified();
		    long file2DateTime = ((File)file2).lastModified();
			result = ((Long)file2DateTime).compareTo(file1DateTime);
			if (result==0)
				result = file1.getName().compareTo(file2.getName());
		}

		return result;
	}
}
