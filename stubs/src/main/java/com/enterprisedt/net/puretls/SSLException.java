// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.puretls.SSLException (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.puretls;

import java.io.IOException;

/** SSL/TLS failure, possibly wrapping the failure underneath it. */
public class SSLException extends IOException
{
    public Throwable getInnerThrowable() { return null; }
}
