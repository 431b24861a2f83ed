// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.puretls.sslg.SSLPolicyInt (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.puretls.sslg;

import com.enterprisedt.net.puretls.SSLException;

/** SSL/TLS policy of a context: cipher suites, session cache, certificate checks. */
public class SSLPolicyInt
{
    /** Certificate verification policy. */
    public static class CertVerifyPolicy
    {
        public void allowBasicConstraintsInNonCA(boolean allow) { }
    }

    public static String getCipherSuiteName(int code) throws SSLException { return null; }

    public int[] getCipherSuites() { return new int[0]; }
    public CertVerifyPolicy getCertVerifyPolicy() { return new CertVerifyPolicy(); }
    public void setSessonLifetime(int seconds) { }
    public void handshakeOnConnect(boolean handshake) { }
}
