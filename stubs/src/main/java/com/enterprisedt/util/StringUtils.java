// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.util.StringUtils (not available from any registry); only the members this project's files use.
package com.enterprisedt.util;

/** String helpers. */
public class StringUtils
{
    /**
     * Null here; the library returns the parts.
     */
    public static String[] split(String s, char separator) { return null; }
}
