// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.async.DownloadFileResult (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.ftp.async;

import com.enterprisedt.net.ftp.WriteMode;

/** Outcome of downloading a file. */
public class DownloadFileResult extends RemoteFileResult
{
    public String getLocalFileName() { return null; }
    public WriteMode getWriteMode() { return null; }
    public boolean isCancelled() { return false; }
}
