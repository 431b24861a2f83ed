// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.util.proxy.StreamServerSocket (not available from any registry); only the members this project's files use.
package com.enterprisedt.util.proxy;

import java.io.IOException;

/** A listening socket that hands out StreamSockets. */
public interface StreamServerSocket
{
    StreamSocket acceptConnection() throws IOException;
}
