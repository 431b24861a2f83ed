// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.FTPException (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.ftp;

/** An FTP operation failed; carries the server's reply code where there is one. */
public class FTPException extends Exception
{
    private int replyCode = -1;

    public FTPException(String message)
    {
        super(message);
    }

    public FTPException(String message, int replyCode)
    {
        super(message);
        this.replyCode = replyCode;
    }

    /** @return the server's reply code, -1 if none */
    public int getReplyCode()
    {
        return replyCode;
    }
}
