// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.async.CreateDirectoryResult (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.ftp.async;

/** Outcome of creating a directory. */
public class CreateDirectoryResult extends AsyncResult
{
    public String getDirectory() { return null; }
    public void setRemoteDirectory(String remoteDirectory) { }
}
