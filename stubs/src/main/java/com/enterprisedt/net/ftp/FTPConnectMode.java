// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.FTPConnectMode (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.ftp;

/** Data connection mode: active or passive. */
public class FTPConnectMode
{
    public static final FTPConnectMode ACTIVE = new FTPConnectMode();
    public static final FTPConnectMode PASV = new FTPConnectMode();
}
