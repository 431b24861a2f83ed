// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.AdvancedSSLSettings (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.ftp;

import com.enterprisedt.net.ftp.internal.ConnectionContext;

/** Advanced FTPS settings of a file transfer client, kept on its connection context. */
public class AdvancedSSLSettings
{
    public AdvancedSSLSettings(ConnectionContext context) { }
}
