/*
 * Switches the data channel protection level of an FTPS session between private and clear. It
 * refuses to run unless the engine's protocol is explicit or implicit FTPS. It picks the level
 * from either the command word or its argument and sends it through the SSL client.
 */
package com.enterprisedt.net.ftp.script;

import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.Protocol;
import com.enterprisedt.net.ftp.pro.ProFTPClientInterface;
import com.enterprisedt.net.ftp.ssl.SSLFTPClient;

import java.io.IOException;

/**
 * The <code>ProtectCommand</code> sets the protection level of the
 * data channel to either private or clear.
 *
 */
public class ProtectCommand extends ScriptCommandImpl {

    
    /**
     * @see com.enterprisedt.net.ftp.script.ScriptCommandImpl#execute(ScriptEngine, ProFTPClientInterface, String, String)
     */
    public CommandResult execute(
                    ScriptEngine engine, 
                    ProFTPClientInterface ftp, 
                    String cmd, 
                    String args)  throws IOException, FTPException {
        
        // Checked first so the cast to SSLFTPClient below happens only for FTPS sessions, whose
        // clients are SSL-capable.
        if (!engine.getProtocol().equals(Protocol.FTPS_EXPLICIT) &&
            !engine.getProtocol().equals(Protocol.FTPS_IMPLICIT)) {
            String msg = "protect can only be called for the ftps protocol";
            return new CommandResult(true, msg, msg);
        }
        
        char level;
        // The command name must match exactly, while the argument is compared ignoring case: 'prot
        // P' and 'private' both give 'P', and 'protect c' gives 'C'.
        if (cmd.equals("private") || args.equalsIgnoreCase("private") ||
                        args.equalsIgnoreCase("p"))
            level = 'P';
        else if (cmd.equals("clear") || args.equalsIgnoreCase("clear") ||
                        args.equalsIgnoreCase("c"))
            level = 'C';
        else {
            // Any other argument, e.g. 'protect safe', returns an error result without contacting
            // the server.
            String msg = "'" + args + "' is not 'private' or 'clear'";
            return new CommandResult(true, msg, msg);            
        }
        
        ((SSLFTPClient)ftp).prot(level);
        
        // The message echoes the command word as typed.
        return new CommandResult(cmd + " succeeded", cmd + " succeeded");
    }


    /**
     * @see ScriptCommand#helpMessage()
     */
    public String helpMessage() {
        return "protect (prot) - Change the protection level of the data channel. " +
                "Supported options are 'clear' (or 'c') to set data channels to unencrypted " +
                "and  'private' (or 'p') to set data channels to encrypted. " +
                "e.g. 'protect clear' or 'prot c'. Alternatively 'private' has the " +
                "same effect as 'protect private', and 'clear' has the same " +
                "effect as 'protect clear'. ";
    }
}
