/*
 * Implements the help script command using the engine's command map, which is keyed by command
 * name. With an argument, it returns that command's own helpMessage. Without an argument, or with
 * an unknown name, it lists every key in the map. It runs without a connection.
 */
package com.enterprisedt.net.ftp.script;

import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.pro.ProFTPClientInterface;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

/**
 * help command
 * 
 */
public class HelpCommand extends ScriptCommandImpl {

    /**
     * Constructor
     *
     */
    public HelpCommand() {
        setMustBeConnected(false);
    }
        
    /**
     * @see com.enterprisedt.net.ftp.script.ScriptCommandImpl#execute(com.enterprisedt.net.ftp.script.ScriptEngine, com.enterprisedt.net.ftp.pro.ProFTPClientInterface, java.lang.String, java.lang.String)
     */
    public CommandResult execute(ScriptEngine engine, ProFTPClientInterface ftp, String command, String args) throws IOException, FTPException {   
        
        Map m = engine.getCommandMap();
        
        // get help message from parameter if supplied, otherwise
        // print the list of commands
        StringBuffer msg = new StringBuffer();
        String errorMsg = null;
        if (args != null && args.length() != 0) {
            // The lookup is lower-cased, so 'help ECHO' finds 'echo'. Only keys stored in lower
            // case can be found this way.
            ScriptCommand sc = (ScriptCommand)m.get(args.toLowerCase());
            if (sc != null)
                msg.append(sc.helpMessage());
            else {
                // An unknown name still yields the full command list after the error line, so the
                // valid names are shown.
                errorMsg = "Unknown command '" + args + "'"; 
                msg.append(errorMsg).append("\n\r");
                msg.append(buildCommandList(m));
            }
        }
        else {
            msg.append(buildCommandList(m));
        }

        // errorMsg is set only for an unknown name. A successful lookup or a plain list leaves the
        // first result text null.
        CommandResult cr = null;
        if (errorMsg != null) {
            cr = new CommandResult(errorMsg, msg.toString());
        }
        else {
            cr = new CommandResult(null, msg.toString());
        }
        return cr;
    }

    /**
     * @see com.enterprisedt.net.ftp.script.ScriptCommandImpl#helpMessage()
     */
    public String helpMessage() {
        return "help - print a general help message listing commands, " +
            "or a specific message if a command name is supplied, " +
            "e.g. help echo";
    }
    
    /**
     * Joins the map's keys with commas, in the map's own iteration order, between a fixed lead-in
     * and a pointer to per-command help. For example, keys cd and get give 'Supported commands are
     * cd,get.' followed by that pointer.
     */
    private String buildCommandList(Map m) {
        StringBuffer msg = new StringBuffer();
        msg.append("Supported commands are ");
        Iterator it = m.keySet().iterator();
        while (it.hasNext()) {
            msg.append((String)it.next());
            if (it.hasNext())
                msg.append(",");
        }
        msg.append(".\n\rFor detailed help on each command " +
        "type 'help command'.");
        return msg.toString();
    }
    
}
