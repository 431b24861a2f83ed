// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.ssl.SSLFTPCertificateStore (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.ftp.ssl;

import java.io.IOException;

/** Trusted root certificates. */
public class SSLFTPCertificateStore
{
    public void importPEMFile(String pemFile) throws IOException { }
    public void importCertificates(String path) throws IOException { }
}
