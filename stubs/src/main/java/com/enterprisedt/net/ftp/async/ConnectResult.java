// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.async.ConnectResult (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.ftp.async;

/** Outcome of connecting. */
public class ConnectResult extends AsyncResult
{
    public void addThrowable(Throwable throwable) { }
    public void setCurrentDir(String dir) { }
}
