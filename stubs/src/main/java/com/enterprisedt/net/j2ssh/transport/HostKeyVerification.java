// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.j2ssh.transport.HostKeyVerification (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.j2ssh.transport;

import com.enterprisedt.net.j2ssh.transport.publickey.SshPublicKey;

/** Decides whether a server's host key is accepted. */
public interface HostKeyVerification
{
    boolean verifyHost(String host, SshPublicKey key) throws TransportProtocolException;
}
