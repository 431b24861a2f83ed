// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.async.ExecuteCommandResult (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.ftp.async;

import com.enterprisedt.net.ftp.FTPException;

import java.io.IOException;

/** Outcome of executing a command. */
public class ExecuteCommandResult extends AsyncResult
{
    public String getCommand() { return null; }
    /**
     * Ignored here; in the library, endAsync returns this reply.
     */
    public void setResult(String result) { }
    @Override
    public String endAsync() throws FTPException, IOException { return null; }
}
