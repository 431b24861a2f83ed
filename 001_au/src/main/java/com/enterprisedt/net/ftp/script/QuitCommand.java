package com.enterprisedt.net.ftp.script;

import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.pro.ProFTPClientInterface;

import java.io.IOException;

/**
 * Command to gracefully close the connection to the server
 *
 */
public class QuitCommand extends ScriptCommandImpl {

    
    /**
     * Constructor - init correct fields. Some commands can be run without a
     * connection (e.g. help, verbose).
     */
    public QuitCommand() {
        // can be run without a connection
        super.setMustBeConnected(false);
    }

    
    /**
     * @see com.enterprisedt.net.ftp.script.ScriptCommandImpl#execute(ScriptEngine, ProFTPClientInterface, String, String)
     */
    public CommandResult execute(
                    ScriptEngine engine,
                    ProFTPClientInterface ftp,
                    String cmd,
                    String args) throws IOException, FTPException {

        // if there is connection, close it, otherwise just exit
        if (ftp == null || !ftp.connected()) {
            // With no live connection, quit ends the shell through the force-exit flag. With one,
            // it only closes the connection and the session carries on.
            CommandResult result = new CommandResult("Closing session", "Closing session");
            result.setForceShellExit(true);
            return result;
        }
        
        // Only a connected client is sent QUIT, and a server error here propagates as the declared
        // exception.
        ftp.quit();
        return new CommandResult("Successfully closed connection", 
                                 "Closed connection");
    }


    /**
     * @see ScriptCommand#helpMessage()
     */
    public String helpMessage() {
        return "quit (bye,close,exit) - close the current connection, or if unconnected " +
            "quit the session.";
    }
}
