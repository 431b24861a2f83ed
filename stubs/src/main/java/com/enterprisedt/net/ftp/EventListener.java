// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.EventListener (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.ftp;

/** Receives the events of a file transfer client's connections. */
public interface EventListener
{
    void commandSent(String connId, String cmd);
    void replyReceived(String connId, String reply);
    void bytesTransferred(String connId, String remoteFilename, long count);
    void downloadStarted(String connId, String remoteFilename);
    void downloadCompleted(String connId, String remoteFilename);
    void uploadStarted(String connId, String remoteFilename);
    void uploadCompleted(String connId, String remoteFilename);
}
