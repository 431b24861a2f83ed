// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.FileTransferOutputStream (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.ftp;

import java.io.OutputStream;

/** Stream writing a remote file. */
public abstract class FileTransferOutputStream extends OutputStream
{
}
