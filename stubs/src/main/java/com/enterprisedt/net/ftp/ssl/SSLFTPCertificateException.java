// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.ssl.SSLFTPCertificateException (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.ftp.ssl;

import java.util.Vector;

/** The server's certificate chain was not accepted. */
public class SSLFTPCertificateException extends SSLFTPException
{
    public SSLFTPCertificateException(String message, Vector certificates)
    {
        super(message);
    }
}
