// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.puretls.SSLSocket (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.puretls;

import com.enterprisedt.util.proxy.StreamSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;

/** SSL/TLS socket layered on a plain one. */
public class SSLSocket implements StreamSocket
{
    public SSLSocket(SSLContext context, StreamSocket plain) throws IOException { }
    public SSLSocket(ServerSocket socksSocket, int mode) throws IOException { }

    public void handshake() throws IOException { }
    public void serverSideInit(SSLContext context) throws IOException { }
    public String getVersionString() throws IOException { return null; }
    public void sendClose() throws IOException { }
    public void waitForClose(boolean wait) throws IOException { }
    public void hardClose() throws IOException { }
    public void unsecure() throws IOException { }

    public InetAddress getInetAddress() { return null; }
    public InetAddress getLocalAddress() { return null; }
    public boolean isSecureMode() { return true; }
    public int getSoTimeout() throws IOException { return 0; }
    public void setSoTimeout(int timeout) throws IOException { }
    public void setReceiveBufferSize(int size) throws IOException { }
    public void setSendBufferSize(int size) throws IOException { }
    /**
     * In this stub both streams are null and the handshake and close calls do nothing, so no data
     * can pass, whereas the library's connected socket hands out its streams.
     */
    public InputStream getInputStream() throws IOException { return null; }
    public OutputStream getOutputStream() throws IOException { return null; }
    public void close() throws IOException { }
}
