// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.puretls.cert.CertificateVerifyException (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.puretls.cert;

import com.enterprisedt.net.puretls.SSLException;

import java.util.Vector;

/** The peer's certificate chain could not be verified. */
public class CertificateVerifyException extends SSLException
{
    public Vector getCertificates() { return null; }
}
