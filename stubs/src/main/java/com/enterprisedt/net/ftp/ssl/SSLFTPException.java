// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.ssl.SSLFTPException (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.ftp.ssl;

import com.enterprisedt.net.ftp.FTPException;

/** An FTPS (SSL/TLS) failure. */
public class SSLFTPException extends FTPException
{
    public SSLFTPException(String message)
    {
        super(message);
    }
}
