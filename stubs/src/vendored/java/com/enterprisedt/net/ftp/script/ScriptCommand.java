// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.script.ScriptCommand (not available from any registry); only the members this project's files use.
// Compiled with 001_au (stubs/src/vendored is one of its source folders) because it names ScriptEngine, one of the vendored files.
package com.enterprisedt.net.ftp.script;

import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.pro.ProFTPClientInterface;

import java.io.IOException;

/** A command of the script engine. */
public interface ScriptCommand
{
    boolean recordable();
    boolean mustBeConnected();
    CommandResult execute(ScriptEngine engine, ProFTPClientInterface ftp, String command, String args) throws IOException, FTPException;
    String helpMessage();
}
