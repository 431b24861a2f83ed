// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.async.UploadFileResult (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.ftp.async;

import com.enterprisedt.net.ftp.WriteMode;

/** Outcome of uploading a file. */
public class UploadFileResult extends RemoteFileResult
{
    public String getLocalFileName() { return null; }
    public WriteMode getWriteMode() { return null; }
    public boolean isCancelled() { return false; }
    public void setRemoteFileName(String remoteFileName) { }
}
