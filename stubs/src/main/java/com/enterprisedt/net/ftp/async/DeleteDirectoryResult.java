// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.async.DeleteDirectoryResult (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.ftp.async;

/** Outcome of deleting a directory. */
public class DeleteDirectoryResult extends AsyncResult
{
    public String getRemoteDirectory() { return null; }
    public boolean isRecursive() { return false; }
}
