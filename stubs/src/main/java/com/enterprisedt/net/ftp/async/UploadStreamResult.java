// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.async.UploadStreamResult (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.ftp.async;

import com.enterprisedt.net.ftp.FileTransferOutputStream;
import com.enterprisedt.net.ftp.WriteMode;

/** Outcome of opening an upload stream. */
public class UploadStreamResult extends RemoteFileResult
{
    public FileTransferOutputStream getOutputStream() { return null; }
    public void setOutputStream(FileTransferOutputStream out) { }
    public void setOutputStreamFailure(Throwable failure) { }
    public WriteMode getWriteMode() { return null; }
}
