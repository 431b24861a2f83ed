// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.async.DownloadByteArrayResult (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.ftp.async;

import com.enterprisedt.net.ftp.FTPException;

import java.io.IOException;

/** Outcome of downloading a file into a byte array. */
public class DownloadByteArrayResult extends RemoteFileResult
{
    /**
     * Ignored here; in the library, endAsync returns these bytes.
     */
    public void setResult(byte[] result) { }
    @Override
    public byte[] endAsync() throws FTPException, IOException { return null; }
}
