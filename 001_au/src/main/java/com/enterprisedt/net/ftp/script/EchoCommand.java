/*
 * Implements the echo script command. It looks up the engine variable named after a leading '$'
 * and returns that variable's value, and it needs no connection.
 */
package com.enterprisedt.net.ftp.script;

import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.pro.ProFTPClientInterface;

import java.io.IOException;

/**
 * echo command - prints the value of a supplied variable
 * 
 */
public class EchoCommand extends ScriptCommandImpl {


    /**
     * Constructor
     *
     */
    public EchoCommand() {
        setMustBeConnected(false);
    }
    
    /**
     * @see com.enterprisedt.net.ftp.script.ScriptCommandImpl#execute(com.enterprisedt.net.ftp.script.ScriptEngine, com.enterprisedt.net.ftp.pro.ProFTPClientInterface, java.lang.String, java.lang.String)
     */
    public CommandResult execute(ScriptEngine engine, ProFTPClientInterface ftp, String command, String args) throws IOException, FTPException {
        
        String s = args.trim();
        // The '$' check comes before any lookup. A name without it gets a message result, and the
        // engine is not queried.
        if (s.charAt(0) != '$') {
            String msg = "Variable names must be preceded by '$'";
            return new CommandResult(msg, msg);
        }

        // Stripping the '$' means 'echo $user' looks up 'user', which is the variable the shell
        // sets from a user@host argument.
        String name = s.substring(1);
        ScriptVariable sv = engine.getVariable(name);
        if (sv == null) {
            String msg = "Unknown variable '" + name + "'";
            return new CommandResult(true, msg, msg);
        }
        // The value is used for both result texts. For the password variable, the shell stores a
        // mask rather than the real password, so echo shows the mask.
        return new CommandResult(sv.getValue(), sv.getValue());
    }

    /**
     * @see com.enterprisedt.net.ftp.script.ScriptCommandImpl#helpMessage()
     */
    public String helpMessage() {
        return "echo - print the value of the supplied variable name, " +
            "which must be preceded by $, e.g. echo $user";
    }
    
}
