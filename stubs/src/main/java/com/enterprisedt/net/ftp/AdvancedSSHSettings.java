// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.AdvancedSSHSettings (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.ftp;

import com.enterprisedt.net.ftp.internal.ConnectionContext;

/** Advanced SFTP settings of a file transfer client, kept on its connection context. */
public class AdvancedSSHSettings
{
    public AdvancedSSHSettings(ConnectionContext context) { }
}
