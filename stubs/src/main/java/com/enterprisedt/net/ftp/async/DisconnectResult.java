// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.async.DisconnectResult (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.ftp.async;

/** Outcome of disconnecting. */
public class DisconnectResult extends AsyncResult
{
    public DisconnectResult(boolean immediate) { }
    public boolean isImmediate() { return false; }
    public void setAsIfCompleted() { }
    public void setReason(int reason) { }
}
