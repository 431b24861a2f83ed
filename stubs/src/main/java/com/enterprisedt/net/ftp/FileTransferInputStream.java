// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.FileTransferInputStream (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.ftp;

import java.io.InputStream;

/** Stream reading a remote file. */
public abstract class FileTransferInputStream extends InputStream
{
}
