// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.ssh.SSHFTPAlgorithm (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.ftp.ssh;

/** An SSH algorithm that can be enabled or disabled. */
public class SSHFTPAlgorithm
{
    public static final SSHFTPAlgorithm COMPRESSION_NONE = new SSHFTPAlgorithm();
    public static final SSHFTPAlgorithm COMPRESSION_ZLIB = new SSHFTPAlgorithm();
    public static final SSHFTPAlgorithm COMPRESSION_ZLIB_DELAYED = new SSHFTPAlgorithm();
}
