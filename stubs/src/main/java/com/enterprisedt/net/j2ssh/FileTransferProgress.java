// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.j2ssh.FileTransferProgress (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.j2ssh;

/** Progress of an SFTP transfer. */
public interface FileTransferProgress
{
    void started(long bytesTotal, String remoteFile);
    boolean isCancelled();
    void progressed(long bytesSoFar);
    void completed();
}
