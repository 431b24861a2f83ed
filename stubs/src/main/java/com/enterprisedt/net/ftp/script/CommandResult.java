// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.script.CommandResult (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.ftp.script;

import com.enterprisedt.net.ftp.FTPReply;

/** Outcome of one script command: messages, counts, last reply and exception. */
public class CommandResult
{
    public CommandResult(String shellOutput, String debug) { }
    public CommandResult(boolean forceScriptExit, String shellOutput, String debug) { }

    public String getShellOutput() { return null; }
    public String getDebug() { return null; }
    public boolean forceScriptExit() { return false; }
    public boolean forceShellExit() { return false; }
    public void setForceShellExit(boolean forceShellExit) { }
    public String getServerMessageLog() { return null; }
    public String[] getServerMessageLogs() { return null; }
    public void setServerMessageLog(String[] logs) { }
    public Throwable getLastException() { return null; }
    public void setLastException(Throwable ex) { }
    public FTPReply getLastFTPReply() { return null; }
    public void setLastFTPReply(FTPReply reply) { }
    public int getDownloadCount() { return 0; }
    public void setDownloadCount(int count) { }
    public int getUploadCount() { return 0; }
    public void setUploadCount(int count) { }
    public int getDeleteCount() { return 0; }
    public void setDeleteCount(int count) { }
}
