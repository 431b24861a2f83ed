// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.puretls.SSLServerSocket (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.puretls;

import com.enterprisedt.util.proxy.StreamServerSocket;
import com.enterprisedt.util.proxy.StreamSocket;

import java.io.IOException;

/** Listening SSL/TLS socket. */
public class SSLServerSocket implements StreamServerSocket
{
    public SSLServerSocket(SSLContext context, int backlog) throws IOException { }

    public StreamSocket acceptConnection() throws IOException { return null; }
}
