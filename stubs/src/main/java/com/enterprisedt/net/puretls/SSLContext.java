// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.puretls.SSLContext (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.puretls;

import com.enterprisedt.net.puretls.sslg.SSLPolicyInt;

/** SSL/TLS context: policy, keys and trusted roots. */
public class SSLContext
{
    private final SSLPolicyInt policy = new SSLPolicyInt();

    public SSLPolicyInt getPolicy()
    {
        return policy;
    }
}
