/*
 * Implements the ascii script command. execute switches the client's transfer type to ASCII and
 * returns a success result, and helpMessage supplies the one-line text the help command shows for
 * it.
 */
package com.enterprisedt.net.ftp.script;

import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.FTPTransferType;
import com.enterprisedt.net.ftp.pro.ProFTPClientInterface;

import java.io.IOException;

/**
 * ascii (asc) command. This turns on ASCII mode for downloading text 
 * files.
 * 
 */
public class ASCIICommand extends ScriptCommandImpl {

    /**
     * @see com.enterprisedt.net.ftp.script.ScriptCommandImpl#execute(com.enterprisedt.net.ftp.script.ScriptEngine, com.enterprisedt.net.ftp.pro.ProFTPClientInterface, java.lang.String, java.lang.String)
     */
    public CommandResult execute(ScriptEngine engine, ProFTPClientInterface ftp, String command, String args) throws IOException, FTPException {
        // The engine, the command name and the arguments are all ignored; only the client's
        // transfer type changes, and a failure from setType propagates as an exception.
        ftp.setType(FTPTransferType.ASCII);
        return new CommandResult("Successfully set ASCII mode", "Type set to ASCII");
    }
    
    
    /**
     * @see com.enterprisedt.net.ftp.script.ScriptCommandImpl#helpMessage()
     */
    public String helpMessage() {
        return "ascii (asc) - change to ASCII mode transfers (for text files).";
    }
    
}
