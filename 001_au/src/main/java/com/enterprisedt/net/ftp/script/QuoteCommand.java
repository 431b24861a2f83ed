package com.enterprisedt.net.ftp.script;

import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.pro.ProFTPClientInterface;

import java.io.IOException;

/**
 * Command to run the supplied command on the server
 *
 */
public class QuoteCommand extends ScriptCommandImpl {

    
    /**
     * Execute the quote command
     * @param ftp the connection object
     * @param args command arguments
     */
    public CommandResult execute(
                    ScriptEngine engine,
                    ProFTPClientInterface ftp,
                    String cmd,
                    String args) throws IOException, FTPException {

        // run quote
        String cmdOutput = ftp.executeCommand(args);

        // The raw command text goes to the server unchanged, and its reply becomes both texts of
        // the result. Server errors propagate as the declared exceptions.
        return new CommandResult(cmdOutput, cmdOutput);
    }


    /**
     * @see ScriptCommand#helpMessage()
     */
    public String helpMessage() {
        return "quote - run the supplied command on the server.";
    }
}
