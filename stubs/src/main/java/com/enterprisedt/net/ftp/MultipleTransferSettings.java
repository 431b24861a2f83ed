// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.MultipleTransferSettings (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.ftp;

import com.enterprisedt.net.ftp.internal.ConnectionContext;

/** Multiple-transfer settings of a file transfer client, kept on its connection context. */
public class MultipleTransferSettings
{
    public MultipleTransferSettings(ConnectionContext context) { }
}
