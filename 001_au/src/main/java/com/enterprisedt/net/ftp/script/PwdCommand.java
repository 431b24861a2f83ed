package com.enterprisedt.net.ftp.script;

import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.pro.ProFTPClientInterface;

import java.io.IOException;

/**
 * The <code>PwdCommand</code> prints the current remote working directory.
 *
 */
public class PwdCommand extends ScriptCommandImpl {


    /**
     * Execute the pwd command
     * @param ftp the connection object
     * @param args command arguments
     */
    public CommandResult execute(
                    ScriptEngine engine,
                    ProFTPClientInterface ftp,
                    String cmd,
                    String args) throws IOException, FTPException {

        String dir = ftp.pwd();

        // The directory goes only in the second text, and the first is left null. No local state
        // changes.
        return new CommandResult(null, dir);
    }


    /**
     * @see ScriptCommand#helpMessage()
     */
    public String helpMessage() {
        return "pwd - print the current remote working directory.";
    }
}
