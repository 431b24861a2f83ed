// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.async.DownloadStreamResult (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.ftp.async;

import com.enterprisedt.net.ftp.FileTransferInputStream;

/** Outcome of opening a download stream. */
public class DownloadStreamResult extends RemoteFileResult
{
    public FileTransferInputStream getInputStream() { return null; }
    public void setInputStream(FileTransferInputStream in) { }
    public void setInputStreamFailure(Throwable failure) { }
}
