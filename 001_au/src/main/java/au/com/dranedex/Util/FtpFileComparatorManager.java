package au.com.dranedex.Util;

/**
 * Comparator manager for standard FTP file compare requirements.<p>
 * 
 * Supports ordering by name (the default), newest or oldest.
 */

public class FtpFileComparatorManager
{
	/**
	 * Order files using the name comparator.<p>
	 * 
	 * This value is the default (i.e. null or an unknown mode == COMPARE_NAME)
	 */
	public final static String COMPARE_NAME = "NAME";

	/**
	 * Order files using the newest comparator.<p>
	 */
	public final static String COMPARE_NEWEST = "NEWEST";

	/**
	 * Order files using the oldest comparator.<p>
	 */
	public final static String COMPARE_OLDEST = "OLDEST";
		
	/**
	 * Get a comparator implementing the required download mode.<p>
	 * 
	 * @param pCompareMode is the compare mode (case insensitive), may be null
	 * @return comparator which is used to sort the incoming files.
	 */
	
	public static FtpFileComparatorInt getComparator(String pCompareMode)
	{
		// Name order is the default for null or any unrecognised mode. Matching is
		// case-insensitive, so "newest" selects the newest comparator.
		FtpFileComparatorInt lResult = new ftpNameComparator();
		if (pCompareMode != null)
		{
			if (pCompareMode.equalsIgnoreCase(COMPARE_NEWEST))
			{
				lResult = new ftpNewestComparator();				
			}
			else
			{
				if (pCompareMode.equalsIgnoreCase(COMPARE_OLDEST))
				{
					lResult = new ftpOldestComparator();
				}
			}
		}
		return lResult;
	}
}
