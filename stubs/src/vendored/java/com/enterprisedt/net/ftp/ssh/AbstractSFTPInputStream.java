// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.ssh.AbstractSFTPInputStream (not available from any registry); only the members this project's files use.
// Compiled with 001_au (stubs/src/vendored is one of its source folders) because it names SSHFTPClient, one of the vendored files.
package com.enterprisedt.net.ftp.ssh;

import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.FileTransferInputStream;

import java.io.IOException;
import java.io.InputStream;

/** Stream reading a remote file over SFTP; subclasses read binary or ASCII. */
public abstract class AbstractSFTPInputStream extends FileTransferInputStream
{
    protected SSHFTPClient client;
    protected InputStream in;
    protected boolean started;
    protected long pos;
    protected long monitorCount;

    public AbstractSFTPInputStream(SSHFTPClient client, String remoteFile) throws IOException, FTPException
    {
        this.client = client;
    }

    protected void start() throws IOException { }
    protected void checkMonitor() { }
}
