// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.async.GetSystemTypeResult (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.ftp.async;

import com.enterprisedt.net.ftp.FTPException;

import java.io.IOException;

/** Outcome of getting the system type. */
public class GetSystemTypeResult extends AsyncResult
{
    /**
     * Ignored here; in the library, endAsync returns this type.
     */
    public void setSystemType(String systemType) { }
    @Override
    public String endAsync() throws FTPException, IOException { return null; }
}
