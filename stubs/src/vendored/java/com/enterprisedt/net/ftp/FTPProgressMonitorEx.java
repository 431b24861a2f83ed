// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.FTPProgressMonitorEx (not available from any registry); only the members this project's files use.
// Compiled with 001_au (stubs/src/vendored is one of its source folders) because it names TransferDirection, one of the vendored files.
package com.enterprisedt.net.ftp;

/** Progress monitor that is also told when each transfer starts and completes. */
public interface FTPProgressMonitorEx extends FTPProgressMonitor
{
    void transferStarted(TransferDirection direction, String remoteFile);
    void transferComplete(TransferDirection direction, String remoteFile);
}
