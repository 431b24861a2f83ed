// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.async.UploadByteArrayResult (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.ftp.async;

import com.enterprisedt.net.ftp.WriteMode;

/** Outcome of uploading a byte array. */
public class UploadByteArrayResult extends RemoteFileResult
{
    public byte[] getLocalBytes() { return null; }
    public WriteMode getWriteMode() { return null; }
    public boolean isCancelled() { return false; }
}
