// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.internal.FTPPassiveDataSocket (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.ftp.internal;

import com.enterprisedt.util.proxy.StreamSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Passive-mode data connection to the server's host and port. */
public class FTPPassiveDataSocket implements FTPDataSocket
{
    protected StreamSocket sock;
    protected String remoteHost;
    protected int port;
    protected int timeout;

    public FTPPassiveDataSocket(String remoteHost, int port, int timeout)
    {
        this.remoteHost = remoteHost;
        this.port = port;
        this.timeout = timeout;
    }

    public InputStream getInputStream() throws IOException { return null; }
    public OutputStream getOutputStream() throws IOException { return null; }
}
