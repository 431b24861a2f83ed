/*
 * Implements the debug script command. It flips the engine's debug flag on each call and needs no
 * connection.
 */
package com.enterprisedt.net.ftp.script;

import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.pro.ProFTPClientInterface;

import java.io.IOException;

/**
 * debug command - switches debugging on or off depending on its current
 * setting
 * 
 */
public class DebugCommand extends ScriptCommandImpl {

    
    /**
     * Constructor
     *
     */
    public DebugCommand() {
        setMustBeConnected(false);
    }
    
    
    /**
     * @see com.enterprisedt.net.ftp.script.ScriptCommandImpl#execute(com.enterprisedt.net.ftp.script.ScriptEngine, com.enterprisedt.net.ftp.pro.ProFTPClientInterface, java.lang.String, java.lang.String)
     */
    public CommandResult execute(ScriptEngine engine, ProFTPClientInterface ftp, String command, String args) throws IOException, FTPException {
        // The message is chosen from the flag before it is flipped. If debug is currently on, the
        // reply is 'Debugging off' and the flag becomes false. The shell prints server logs and
        // echoed commands only while this flag is set.
        String msg = engine.isDebug() ? "Debugging off" : "Debugging on";
        engine.setDebug(!engine.isDebug());
        return new CommandResult(msg, msg);
    }

    /**
     * @see com.enterprisedt.net.ftp.script.ScriptCommandImpl#helpMessage()
     */
    public String helpMessage() {
        return "debug - switch debugging on or off.";
    }
    
}
