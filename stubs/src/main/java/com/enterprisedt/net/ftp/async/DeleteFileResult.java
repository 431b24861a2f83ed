// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.async.DeleteFileResult (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.ftp.async;

/** Outcome of deleting a file. */
public class DeleteFileResult extends AsyncResult
{
    public String getRemoteFileName() { return null; }
}
