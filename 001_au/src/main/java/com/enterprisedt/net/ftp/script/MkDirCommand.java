/*
 * Creates a remote directory, then builds a display path from the server's current directory for
 * the success messages.
 */
package com.enterprisedt.net.ftp.script;

import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.pro.ProFTPClientInterface;

import java.io.IOException;

/**
 * Command to execute the MKDIR command with the supplied directory name.
 *
 */
public class MkDirCommand extends ScriptCommandImpl {


    /**
     * @see com.enterprisedt.net.ftp.script.ScriptCommandImpl#execute(ScriptEngine, ProFTPClientInterface, String, String)
     */
    public CommandResult execute(
        ScriptEngine engine,
        ProFTPClientInterface ftp,
        String cmd,
        String args) throws IOException, FTPException {

        // A failing mkdir throws before pwd is queried, so no message is built.
        ftp.mkdir(args);
        StringBuffer buf = new StringBuffer(ftp.pwd());
        // Adds a separator only when pwd lacks a trailing one: pwd '/' with args 'docs' gives
        // '/docs', and pwd '/home' gives '/home/docs'.
        if (!buf.toString().endsWith("/"))
            buf.append("/");
        buf.append(args);
        return new CommandResult("Successfully created directory '" + buf.toString() + "'",
            buf.toString() + " succesfully created");

    }


    /**
     * @see ScriptCommand#helpMessage()
     */
    public String helpMessage() {
        return "mkdir - create the remotedir directory.";
    }
}
