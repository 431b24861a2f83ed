// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.WildcardFilter (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.ftp;

import java.io.File;
import java.io.FileFilter;

/** File filter by wildcard pattern. */
public class WildcardFilter implements FileFilter
{
    public static final char[] WILDCARD_CHARS = { '*', '?' };

    public WildcardFilter(String wildcard) { }

    public boolean accept(File file) { return false; }
}
