// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.async.DirectoryNameListResult (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.ftp.async;

import com.enterprisedt.net.ftp.FTPException;

import java.io.IOException;

/** Outcome of listing the names in a directory. */
public class DirectoryNameListResult extends AsyncResult
{
    public String getRemoteDirectory() { return null; }
    public void setRemoteDirectory(String remoteDirectory) { }
    public boolean isLongListing() { return false; }
    /**
     * Ignored here; in the library, endAsync returns these names.
     */
    public void setListing(String[] listing) { }
    @Override
    public String[] endAsync() throws FTPException, IOException { return null; }
}
