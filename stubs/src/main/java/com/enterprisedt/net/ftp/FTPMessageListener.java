// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.FTPMessageListener (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.ftp;

/** Receives the commands sent to and the replies read from the server. */
public interface FTPMessageListener
{
    void logCommand(String cmd);
    void logReply(String reply);
}
