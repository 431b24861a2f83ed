// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.script.VersionCommand (not available from any registry); only the members this project's files use.
// Compiled with 001_au (stubs/src/vendored is one of its source folders) because it extends ScriptCommandImpl, one of the vendored files.
package com.enterprisedt.net.ftp.script;

import com.enterprisedt.net.ftp.pro.ProFTPClientInterface;

/** The version (print the version) command. */
public class VersionCommand extends ScriptCommandImpl
{
    public static String versionMessage()
    {
        return null;
    }

    public CommandResult execute(ScriptEngine engine, ProFTPClientInterface ftp, String command, String args)
    {
        return null;
    }

    public String helpMessage()
    {
        return null;
    }
}
