// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.async.internal.ConnectionException (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.ftp.async.internal;

/** No connection could be had from the pool. */
public class ConnectionException extends Exception
{
    public ConnectionException(String message)
    {
        super(message);
    }
}
