// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.FTPTransferType (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.ftp;

/** Transfer type: ASCII or binary. */
public class FTPTransferType
{
    public static final FTPTransferType ASCII = new FTPTransferType();
    public static final FTPTransferType BINARY = new FTPTransferType();
}
