// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.async.PermissionsResult (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.ftp.async;

/** Outcome of setting permissions. */
public class PermissionsResult extends AsyncResult
{
    public String getRemotePath() { return null; }
    public int getPermissions() { return 0; }
}
