// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.async.RenameResult (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.ftp.async;

/** Outcome of renaming a file. */
public class RenameResult extends AsyncResult
{
    public String getFromFileName() { return null; }
    public String getToFileName() { return null; }
}
