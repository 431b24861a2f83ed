package au.com.dranedex.Util;

import java.util.Comparator;

public class FileComparator {
    public final static String COMPARE_NAME = "NAME";
    public final static String COMPARE_NEWEST = "NEWEST";
    public final static String COMPARE_OLDEST = "OLDEST";

    /**
     * Return the file comparator based on a simple string type (see COMPARE_NAME/NEWEST/OLDEST types above)
     * @param inCompareType - string name for comparison
     * @return Comparator
     */
    public static Comparator getComparator(String inCompareType) {
        // Name ordering is the default, used for a null or unrecognised type. The NEWEST and
        // OLDEST match ignores case.
        Comparator theCmp = new fileNameComparator();
        if (inCompareType != null) {
            if (inCompareType.equalsIgnoreCase(COMPARE_NEWEST)) {
                theCmp = new fileNewestComparator();
            }
            else if (inCompareType.equalsIgnoreCase(COMPARE_OLDEST))
            {
                theCmp = new fileOldestComparator();
            }
        }
        return theCmp;
    }


}
