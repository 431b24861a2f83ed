// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.async.DirectoryListCallbackResult (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.ftp.async;

/** Outcome of listing a directory entry by entry. */
public class DirectoryListCallbackResult extends AsyncResult
{
    public String getRemoteDirectory() { return null; }
    public void setRemoteDirectory(String remoteDirectory) { }
}
