package com.enterprisedt.net.ftp.script;

import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.pro.ProFTPClientInterface;

import java.io.IOException;

/**
 * cdup command. This navigates to the parent
 * directory of the current remote working directory.
 * 
 */
public class CdUpCommand extends ScriptCommandImpl {
    
    /**
     * @see com.enterprisedt.net.ftp.script.ScriptCommandImpl#execute(com.enterprisedt.net.ftp.script.ScriptEngine, com.enterprisedt.net.ftp.pro.ProFTPClientInterface, java.lang.String, java.lang.String)
     */
    public CommandResult execute(ScriptEngine engine, ProFTPClientInterface ftp, String command, String args) 
        throws IOException, FTPException 
    {
        // Any arguments are ignored. Each call moves up one level, so climbing further means
        // repeating the command.
        ftp.cdup();
        return new CommandResult("cdup successful", "cdup successful");
    }

    /**
     * @see com.enterprisedt.net.ftp.script.ScriptCommandImpl#helpMessage()
     */
    public String helpMessage() {
        return "cdup - change the current remote working directory to the parent directory.";
    }
    
}
