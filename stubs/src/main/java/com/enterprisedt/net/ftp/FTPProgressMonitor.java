// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.FTPProgressMonitor (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.ftp;

/** Receives the byte count of a transfer as it goes. */
public interface FTPProgressMonitor
{
    void bytesTransferred(long count);
}
