// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.async.ModifiedTimeResult (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.ftp.async;

import com.enterprisedt.net.ftp.FTPException;

import java.io.IOException;
import java.util.Date;

/** Outcome of getting or setting a modified time. */
public class ModifiedTimeResult extends AsyncResult
{
    public String getRemoteFileName() { return null; }
    public Date getModifiedTime() { return null; }
    /**
     * Ignored here; the library keeps it for getModifiedTime and endAsync.
     */
    public void setModifiedTime(Date modifiedTime) { }
    @Override
    public Date endAsync() throws FTPException, IOException { return null; }
}
