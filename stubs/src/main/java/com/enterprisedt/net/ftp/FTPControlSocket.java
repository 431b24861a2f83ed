// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.FTPControlSocket (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.ftp;

import com.enterprisedt.net.ftp.internal.FTPDataSocket;
import com.enterprisedt.util.proxy.StreamSocket;

import java.io.IOException;
import java.net.InetAddress;

/** The control connection: sends commands, reads and checks replies, sets up data connections. */
public class FTPControlSocket
{
    protected StreamSocket controlSock;
    protected InetAddress remoteAddr;
    protected String forcedActiveIP;
    protected boolean listenOnAllInterfaces;

    /**
     * This keeps only the address and the socket, and it ignores the timeout, encoding and message
     * listener that the library applies to the control connection.
     */
    protected FTPControlSocket(InetAddress remoteAddr, StreamSocket controlSock, int timeout, String encoding,
        FTPMessageListener messageListener) throws IOException, FTPException
    {
        this.remoteAddr = remoteAddr;
        this.controlSock = controlSock;
    }

    /**
     * This sends no command and returns null.
     */
    public FTPReply sendCommand(String command) throws IOException { return null; }
    public FTPReply validateReply(FTPReply reply, String expectedReplyCode) throws FTPException { return null; }
    public FTPReply validateReply(FTPReply reply, String[] expectedReplyCodes) throws FTPException { return null; }
    protected void initStreams() throws IOException { }
    protected boolean isIPV6(InetAddress address) { return false; }
    protected boolean usingProxy() { return false; }
    protected void setDataPort(InetAddress host, int port) throws IOException, FTPException { }
    protected FTPDataSocket createDataSocketPASV() throws IOException, FTPException { return null; }
    protected FTPDataSocket newPassiveDataSocket(String remoteHost, int port) throws IOException { return null; }
    protected FTPDataSocket newActiveDataSocket(int port) throws IOException { return null; }
}
