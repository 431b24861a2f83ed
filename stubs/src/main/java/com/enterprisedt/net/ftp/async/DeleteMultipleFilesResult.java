// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.async.DeleteMultipleFilesResult (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.ftp.async;

import java.io.FileFilter;

/** Outcome of deleting several files. */
public class DeleteMultipleFilesResult extends AsyncResult
{
    public String getRemoteDirectory() { return null; }
    public String getWildcard() { return null; }
    public FileFilter getFilter() { return null; }
    public boolean isRecursive() { return false; }
}
