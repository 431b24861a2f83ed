/*
 * Implements the cd script command. It passes its argument straight to the client's chdir and
 * returns a result that names the new directory.
 */
package com.enterprisedt.net.ftp.script;

import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.pro.ProFTPClientInterface;

import java.io.IOException;

/**
 * cd command - change the current working remote directory
 * 
 */
public class CdCommand extends ScriptCommandImpl {
    
    /**
     * @see com.enterprisedt.net.ftp.script.ScriptCommandImpl#execute(com.enterprisedt.net.ftp.script.ScriptEngine, com.enterprisedt.net.ftp.pro.ProFTPClientInterface, java.lang.String, java.lang.String)
     */
    public CommandResult execute(ScriptEngine engine, ProFTPClientInterface ftp, String command, String args) throws IOException, FTPException {
        // The argument is used exactly as given. If chdir fails, the exception propagates and no
        // result is built.
        ftp.chdir(args);
        return new CommandResult("Successfully changed directory to '" + args + "'", "cd successful");
    }
    
    
    /**
     * @see com.enterprisedt.net.ftp.script.ScriptCommandImpl#helpMessage()
     */
    public String helpMessage() {
        return "cd - change the current remote working directory to the supplied remotedir.";
    }
    
}
