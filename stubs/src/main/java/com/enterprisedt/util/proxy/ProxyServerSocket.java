// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.util.proxy.ProxyServerSocket (not available from any registry); only the members this project's files use.
package com.enterprisedt.util.proxy;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

/** Listening socket for active-mode data connections, directly or through a proxy. */
public class ProxyServerSocket
{
    protected ProxySettings proxySettings;
    protected StreamServerSocket serverSocket;
    protected ServerSocket socksSocket;

    public ProxyServerSocket(ProxySettings proxySettings)
    {
        this.proxySettings = proxySettings;
    }

    public void setLocalAddress(InetAddress localAddress) { }
    /**
     * Binds nothing here, and getLocalPort gives 0, unlike the library.
     */
    public void bind(int port, InetAddress address) throws IOException { }
    public int getLocalPort() { return 0; }
    public InetAddress getLocalAddress() throws IOException { return null; }
    public int getSoTimeout() throws IOException { return 0; }
    public void setSoTimeout(int timeout) throws IOException { }
    public int getReceiveBufferSize() throws IOException { return 0; }
    public void setReceiveBufferSize(int size) throws IOException { }
    public StreamSocket acceptConnection() throws IOException { return null; }
    public void close() throws IOException { }
}
