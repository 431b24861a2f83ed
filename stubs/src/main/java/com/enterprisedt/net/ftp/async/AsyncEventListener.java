// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.async.AsyncEventListener (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.ftp.async;

/** Receives the progress of asynchronous transfers. */
public interface AsyncEventListener
{
    void onTransferStarted(RemoteFileResult result);
    void onTransferCompleted(RemoteFileResult result);
    void onTransferredBytes(RemoteFileResult result, long count);
}
