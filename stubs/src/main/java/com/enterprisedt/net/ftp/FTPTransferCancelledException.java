// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.FTPTransferCancelledException (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.ftp;

/** A transfer was cancelled. */
public class FTPTransferCancelledException extends FTPException
{
    public FTPTransferCancelledException()
    {
        super("Transfer was cancelled");
    }
}
