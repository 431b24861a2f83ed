// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.FTPInputStream (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.ftp;

import java.io.IOException;

/** Stream reading a remote file over FTP. */
public class FTPInputStream extends FileTransferInputStream
{
    public FTPInputStream(FTPClient client, String remoteFile) throws IOException, FTPException { }

    public void setMonitor(FTPProgressMonitor monitor, long interval) { }

    public int read() throws IOException { return -1; }
}
