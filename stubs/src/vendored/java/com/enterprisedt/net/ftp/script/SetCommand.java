// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.script.SetCommand (not available from any registry); only the members this project's files use.
// Compiled with 001_au (stubs/src/vendored is one of its source folders) because it extends ScriptCommandImpl, one of the vendored files.
package com.enterprisedt.net.ftp.script;

import com.enterprisedt.net.ftp.pro.ProFTPClientInterface;

/** The set (set a variable) command. */
public class SetCommand extends ScriptCommandImpl
{
    /** what is shown in place of a password */
    public static final String PASSWORD_MASK = "********";

    public CommandResult execute(ScriptEngine engine, ProFTPClientInterface ftp, String command, String args)
    {
        return null;
    }

    public String helpMessage()
    {
        return null;
    }
}
