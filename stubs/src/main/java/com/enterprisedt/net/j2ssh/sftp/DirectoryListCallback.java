// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.j2ssh.sftp.DirectoryListCallback (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.j2ssh.sftp;

import com.enterprisedt.net.ftp.DirectoryListArgument;

/** Receives the entries of an SFTP directory listing one at a time. */
public interface DirectoryListCallback
{
    DirectoryListArgument listDirectoryEntry(SftpFile file);
}
