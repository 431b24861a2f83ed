package au.com.dranedex.Util;

import java.util.Comparator;

/**
 * Interface for defining a comparator for FTP files.<p>
 */

public interface FtpFileComparatorInt extends Comparator
{
	/**
	 * Tests whether the comparison method of this class uses the ftp file
	 * timestamps.
	 */
	
	public boolean requiresTimestamp();
}
