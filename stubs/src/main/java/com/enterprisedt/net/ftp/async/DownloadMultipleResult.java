// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.async.DownloadMultipleResult (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.ftp.async;

import java.io.FileFilter;

/** Outcome of downloading several files. */
public class DownloadMultipleResult extends AsyncResult
{
    public String getLocalDir() { return null; }
    public String getRemoteDir() { return null; }
    public String getWildcard() { return null; }
    public FileFilter getFilter() { return null; }
    public boolean isRecursive() { return false; }
    public long getNotifyInterval() { return 0; }
}
