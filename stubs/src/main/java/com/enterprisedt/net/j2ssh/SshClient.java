// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.j2ssh.SshClient (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.j2ssh;

import com.enterprisedt.net.ftp.FTPException;

import java.io.IOException;

/** An SSH connection. */
public class SshClient
{
    public void setSocketTimeout(int timeout) { }
    public void setMaxPacketSize(int size) { }
    public String getRemoteEOLString() { return null; }
    public SftpClient openSftpClient(String subsystemPath, int settings) throws IOException, FTPException { return null; }
    public void disconnect() throws IOException, FTPException { }
    public void disconnectImmediately() throws IOException, FTPException { }
    public void close() throws IOException, FTPException { }
}
