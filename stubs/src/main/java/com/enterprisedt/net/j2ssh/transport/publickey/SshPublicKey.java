// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.j2ssh.transport.publickey.SshPublicKey (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.j2ssh.transport.publickey;

/** An SSH public key. */
public abstract class SshPublicKey
{
    public abstract String getAlgorithmName();
    public abstract String getFingerprint();
}
