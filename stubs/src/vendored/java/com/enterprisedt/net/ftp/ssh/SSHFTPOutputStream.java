// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.ssh.SSHFTPOutputStream (not available from any registry); only the members this project's files use.
// Compiled with 001_au (stubs/src/vendored is one of its source folders) because it names SSHFTPClient, one of the vendored files.
package com.enterprisedt.net.ftp.ssh;

import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.FTPProgressMonitorEx;
import com.enterprisedt.net.ftp.FileTransferOutputStream;

import java.io.IOException;

/** Stream writing a remote file over SFTP. */
public class SSHFTPOutputStream extends FileTransferOutputStream
{
    public SSHFTPOutputStream(SSHFTPClient client, String remoteFile, boolean append) throws IOException, FTPException { }

    public void setMonitor(FTPProgressMonitorEx monitor, long interval) { }

    public void write(int b) throws IOException { }
}
