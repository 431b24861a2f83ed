// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.VersionDetails (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.ftp;

/** Version report of the library, for the log. */
public class VersionDetails
{
    public static String report(Object client) { return null; }
}
