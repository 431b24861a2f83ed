// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.FTPOutputStream (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.ftp;

import java.io.IOException;

/** Stream writing a remote file over FTP. */
public class FTPOutputStream extends FileTransferOutputStream
{
    public FTPOutputStream(FTPClient client, String remoteFile, boolean append) throws IOException, FTPException { }

    public void setMonitor(FTPProgressMonitor monitor, long interval) { }

    public void write(int b) throws IOException { }
}
