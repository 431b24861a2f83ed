// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.async.SizeResult (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.ftp.async;

/** Outcome of getting a file's size. */
public class SizeResult extends AsyncResult
{
    public String getRemoteFileName() { return null; }
    public long getSize() { return 0; }
    public void setSize(long size) { }
}
