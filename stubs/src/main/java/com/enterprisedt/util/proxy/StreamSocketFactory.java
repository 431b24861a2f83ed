// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.util.proxy.StreamSocketFactory (not available from any registry); only the members this project's files use.
package com.enterprisedt.util.proxy;

import java.io.IOException;

/** Opens control and data connections, directly or through a proxy. */
public class StreamSocketFactory
{
    /**
     * Null here; the library returns the connected socket.
     */
    public static StreamSocket getConnectedSocket(String host, int port, int timeout, ProxySettings proxySettings) throws IOException
    {
        return null;
    }
}
