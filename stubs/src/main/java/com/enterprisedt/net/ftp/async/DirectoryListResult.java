// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.async.DirectoryListResult (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.ftp.async;

import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.FTPFile;

import java.io.IOException;

/** Outcome of listing a directory. */
public class DirectoryListResult extends AsyncResult
{
    public String getRemoteDirectory() { return null; }
    public void setRemoteDirectory(String remoteDirectory) { }
    /**
     * Ignored here; in the library, endAsync returns this listing.
     */
    public void setListing(FTPFile[] listing) { }
    @Override
    public FTPFile[] endAsync() throws FTPException, IOException { return null; }
}
