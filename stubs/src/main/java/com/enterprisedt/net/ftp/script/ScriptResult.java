// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.script.ScriptResult (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.ftp.script;

import com.enterprisedt.net.ftp.FTPReply;

/** Outcome of running a script. */
public class ScriptResult
{
    public void addServerMessageLog(String log) { }
    public void setLastException(Throwable ex) { }
    public void setLastFTPReply(FTPReply reply) { }
    public void setForceScriptExit(boolean forceScriptExit) { }
    public boolean isForceScriptExit() { return false; }
    public void addDownloadCount(int count) { }
    public void addUploadCount(int count) { }
    public void addDeleteCount(int count) { }
}
