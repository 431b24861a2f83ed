// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.async.ChangeDirectoryResult (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.ftp.async;

/** Outcome of changing directory. */
public class ChangeDirectoryResult extends AsyncResult
{
    public String getRemoteDirectory() { return null; }
}
