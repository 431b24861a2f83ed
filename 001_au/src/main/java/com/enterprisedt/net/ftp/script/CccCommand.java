/*
 * Implements the ccc script command, which drops encryption from the control channel of an FTPS
 * connection. execute checks the engine's protocol and then calls ccc on the client as an
 * SSLFTPClient. The engine's protocol is not changed afterwards and stays explicit FTPS.
 */
package com.enterprisedt.net.ftp.script;

import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.Protocol;
import com.enterprisedt.net.ftp.pro.ProFTPClientInterface;
import com.enterprisedt.net.ftp.ssl.SSLFTPClient;

import java.io.IOException;

/**
 * ccc command. This command sends the ccc TLS message and
 * removes encryption from the control channel.
 * 
 */
public class CccCommand extends ScriptCommandImpl {

    /**
     * @see com.enterprisedt.net.ftp.script.ScriptCommandImpl#execute(com.enterprisedt.net.ftp.script.ScriptEngine, com.enterprisedt.net.ftp.pro.ProFTPClientInterface, java.lang.String, java.lang.String)
     */
    public CommandResult execute(ScriptEngine engine, ProFTPClientInterface ftp, String command, String args) throws IOException, FTPException {
        // Only explicit FTPS passes this check, whether it was chosen with -o ftps or set by a
        // prior auth command. Implicit FTPS, SFTP and plain FTP all get the error result.
        if (!engine.getProtocol().equals(Protocol.FTPS_EXPLICIT)) {
            String msg = "ccc can only be called for the ftps protocol";
            return new CommandResult(true, msg, msg);
        }
        ((SSLFTPClient)ftp).ccc();
        return new CommandResult("ccc called successfully", "Commands now unencrypted");
    }

    
    /**
     * @see com.enterprisedt.net.ftp.script.ScriptCommandImpl#helpMessage()
     */
    public String helpMessage() {
        return "ccc - clears the control channel, setting it back to " +
            "plain unencrypted text.This can be useful when using firewalls, " +
            "which need to be able to inspect the control channel to open " +
            "data channel ports.";
    }
    
}
