// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.WriteMode (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.ftp;

/** How a transfer writes its destination file. */
public class WriteMode
{
    public static final WriteMode OVERWRITE = new WriteMode();
    public static final WriteMode APPEND = new WriteMode();
    public static final WriteMode RESUME = new WriteMode();
}
