// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.script.TypeCommand (not available from any registry); only the members this project's files use.
// Compiled with 001_au (stubs/src/vendored is one of its source folders) because it extends ScriptCommandImpl, one of the vendored files.
package com.enterprisedt.net.ftp.script;

import com.enterprisedt.net.ftp.pro.ProFTPClientInterface;

/** The type (set the transfer type) command. */
public class TypeCommand extends ScriptCommandImpl
{
    public CommandResult execute(ScriptEngine engine, ProFTPClientInterface ftp, String command, String args)
    {
        return null;
    }

    public String helpMessage()
    {
        return null;
    }
}
