// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.ssl.SSLFTPCertificate (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.ftp.ssl;

import java.util.Date;

/** An X.509 certificate of the server's chain. */
public class SSLFTPCertificate
{
    /** The certificate's subject name. */
    public static class DistinguishedName
    {
        public String getCommonName() { return null; }
    }

    public DistinguishedName getSubjectName() { return null; }
    public Date getValidityNotBefore() { return null; }
    public Date getValidityNotAfter() { return null; }
}
