/*
 * Implements the binary script command. execute sets the client's transfer type to binary and
 * returns a success result, and helpMessage gives the text the help command shows.
 */
package com.enterprisedt.net.ftp.script;

import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.FTPTransferType;
import com.enterprisedt.net.ftp.pro.ProFTPClientInterface;

import java.io.IOException;

/**
 * binary (bin) command, for switching to binary
 * mode.
 * 
 * 
 */
public class BinaryCommand extends ScriptCommandImpl {

    /**
     * @see com.enterprisedt.net.ftp.script.ScriptCommandImpl#execute(com.enterprisedt.net.ftp.script.ScriptEngine, com.enterprisedt.net.ftp.pro.ProFTPClientInterface, java.lang.String, java.lang.String)
     */
    public CommandResult execute(ScriptEngine engine, ProFTPClientInterface ftp, String command, String args) throws IOException, FTPException {
        // This is the counterpart of the ascii command. The engine, command name and arguments are
        // unused, and any failure from setType propagates as an exception rather than being
        // returned as a result.
        ftp.setType(FTPTransferType.BINARY);
        return new CommandResult("Successfully set binary mode", "Type set to binary");
    }

    
    /**
     * @see com.enterprisedt.net.ftp.script.ScriptCommandImpl#helpMessage()
     */
    public String helpMessage() {
        return "binary (bin)- change to binary mode transfers (for binary files, e.g. images).";
    }
    
}
