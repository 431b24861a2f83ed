// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.ssl.SSLFTPValidator (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.ftp.ssl;

import java.util.Vector;

/** Decides whether the server's certificate chain is accepted. */
public interface SSLFTPValidator
{
    boolean validateServerCertificate(boolean canContinue, Vector certChain, String serverName) throws SSLFTPException;
}
