// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.FTPReply (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.ftp;

/** A reply from the FTP server. */
public class FTPReply
{
    public String getReplyText() { return null; }
}
