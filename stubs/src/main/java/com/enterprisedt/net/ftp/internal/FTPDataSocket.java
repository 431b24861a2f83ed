// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.internal.FTPDataSocket (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.ftp.internal;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** A data connection, active or passive. */
public interface FTPDataSocket
{
    InputStream getInputStream() throws IOException;
    OutputStream getOutputStream() throws IOException;
}
