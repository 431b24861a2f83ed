// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.ssh.SSHFTPPublicKey (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.ftp.ssh;

import com.enterprisedt.net.j2ssh.transport.publickey.SshPublicKey;

/** A server's SSH public key. */
public class SSHFTPPublicKey
{
    private final SshPublicKey key;

    public SSHFTPPublicKey(SshPublicKey key)
    {
        this.key = key;
    }

    public SshPublicKey getSshPublicKey() { return key; }
}
