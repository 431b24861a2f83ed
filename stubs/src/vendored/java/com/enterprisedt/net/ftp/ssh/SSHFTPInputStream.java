// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.ssh.SSHFTPInputStream (not available from any registry); only the members this project's files use.
// Compiled with 001_au (stubs/src/vendored is one of its source folders) because it names SSHFTPClient, one of the vendored files.
package com.enterprisedt.net.ftp.ssh;

import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.FTPProgressMonitorEx;

import java.io.IOException;

/** Stream reading a remote file over SFTP. */
public class SSHFTPInputStream extends AbstractSFTPInputStream
{
    public SSHFTPInputStream(SSHFTPClient client, String remoteFile) throws IOException, FTPException
    {
        super(client, remoteFile);
    }

    public void setMonitor(FTPProgressMonitorEx monitor, long interval) { }

    public int read() throws IOException { return -1; }
}
