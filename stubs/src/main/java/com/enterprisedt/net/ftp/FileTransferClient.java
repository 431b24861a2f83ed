// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.FileTransferClient (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.ftp;

import java.io.IOException;
import java.net.URL;

/** The plain file transfer client; offers the URL set-up that SecureFileTransferClient reuses. */
public class FileTransferClient
{
    /** Sets host, port, user, password and directory from an ftp URL onto a client. */
    public static void prepareURLTransfer(URL url, FileTransferClientInterface client) throws FTPException, IOException { }
}
