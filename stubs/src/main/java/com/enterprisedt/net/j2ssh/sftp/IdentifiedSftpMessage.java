// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.j2ssh.sftp.IdentifiedSftpMessage (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.j2ssh.sftp;

import com.enterprisedt.net.j2ssh.io.UnsignedInteger32;

/** An SFTP message carrying a request id. */
public interface IdentifiedSftpMessage
{
    UnsignedInteger32 getId();
}
