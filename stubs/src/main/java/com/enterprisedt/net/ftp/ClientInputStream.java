// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.ClientInputStream (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.ftp;

import java.io.IOException;

/** Download stream that disconnects its client when closed. */
public class ClientInputStream extends FileTransferInputStream
{
    public ClientInputStream(FileTransferInputStream in, FileTransferClientInterface client) { }

    public int read() throws IOException { return -1; }
}
