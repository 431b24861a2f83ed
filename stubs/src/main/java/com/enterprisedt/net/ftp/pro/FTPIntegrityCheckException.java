// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.pro.FTPIntegrityCheckException (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.ftp.pro;

import com.enterprisedt.net.ftp.FTPException;

/** A transferred file failed its integrity check. */
public class FTPIntegrityCheckException extends FTPException
{
    public FTPIntegrityCheckException(String message)
    {
        super(message);
    }
}
