// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.util.PathUtils (not available from any registry); only the members this project's files use.
package com.enterprisedt.util;

/** Path helpers. */
public class PathUtils
{
    /**
     * Null here; the library returns the combined path.
     */
    public static String combine(String path1, String path2) { return null; }
    public static String combine(String path1, String path2, String separator) { return null; }
    public static String getDirectoryName(String path) { return null; }
    public static String getFileName(String path) { return null; }
}
