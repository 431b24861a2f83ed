// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.async.ExistsResult (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.ftp.async;

/** Outcome of checking a file exists. */
public class ExistsResult extends AsyncResult
{
    public String getRemoteFileName() { return null; }
    public boolean exists() { return false; }
    public void setExists(boolean exists) { }
}
