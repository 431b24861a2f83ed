// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.ssh.SSHAuthenticationType (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.ftp.ssh;

/** How an SFTP client authenticates. */
public class SSHAuthenticationType
{
    public static final SSHAuthenticationType PASSWORD = new SSHAuthenticationType();
    public static final SSHAuthenticationType PUBLIC_KEY = new SSHAuthenticationType();
    public static final SSHAuthenticationType PUBLIC_KEY_AND_PASSWORD = new SSHAuthenticationType();
    public static final SSHAuthenticationType KEYBOARD_INTERACTIVE = new SSHAuthenticationType();
}
