// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.ClientOutputStream (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.ftp;

import java.io.IOException;

/** Upload stream that disconnects its client when closed. */
public class ClientOutputStream extends FileTransferOutputStream
{
    public ClientOutputStream(FileTransferOutputStream out, FileTransferClientInterface client) { }

    public void write(int b) throws IOException { }
}
