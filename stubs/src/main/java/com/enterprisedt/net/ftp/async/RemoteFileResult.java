// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.async.RemoteFileResult (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.ftp.async;

/** Outcome of an operation on one remote file. */
public class RemoteFileResult extends AsyncResult
{
    public String getRemoteFileName() { return null; }
    public long getNotifyInterval() { return 0; }
    public long getMinTransferNotifyPeriod() { return 0; }
}
