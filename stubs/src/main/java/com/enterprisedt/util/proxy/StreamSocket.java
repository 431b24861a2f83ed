// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.util.proxy.StreamSocket (not available from any registry); only the members this project's files use.
package com.enterprisedt.util.proxy;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;

/** A connected socket, plain or secure, possibly through a proxy. */
public interface StreamSocket
{
    InetAddress getInetAddress();
    InetAddress getLocalAddress();
    boolean isSecureMode();
    int getSoTimeout() throws IOException;
    void setSoTimeout(int timeout) throws IOException;
    void setReceiveBufferSize(int size) throws IOException;
    void setSendBufferSize(int size) throws IOException;
    InputStream getInputStream() throws IOException;
    OutputStream getOutputStream() throws IOException;
    void close() throws IOException;
}
