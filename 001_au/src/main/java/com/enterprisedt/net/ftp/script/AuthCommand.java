/*
 * Implements the auth script command, which upgrades a plain FTP connection to an encrypted one.
 * execute first checks the engine's current protocol, then maps the argument to one of three auth
 * type strings. It then calls auth on the client as an SSLFTPClient, and finally records explicit
 * FTPS in the engine so that later commands such as ccc, and the shell prompt, see the new
 * protocol.
 */
package com.enterprisedt.net.ftp.script;

import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.Protocol;
import com.enterprisedt.net.ftp.pro.ProFTPClientInterface;
import com.enterprisedt.net.ftp.ssl.SSLFTPClient;

import java.io.IOException;

/**
 * auth command - switch from unencrypted 'plain' FTP into
 * secure FTP. The supported types are TLS, TLS-C and SSL.
 * 
 */
public class AuthCommand extends ScriptCommandImpl {

    /**
     * @see com.enterprisedt.net.ftp.script.ScriptCommandImpl#execute(com.enterprisedt.net.ftp.script.ScriptEngine, com.enterprisedt.net.ftp.pro.ProFTPClientInterface, java.lang.String, java.lang.String)
     */
    public CommandResult execute(ScriptEngine engine, ProFTPClientInterface ftp, String command, String args) throws IOException, FTPException {
        
        // Any protocol other than plain FTP is refused before the client is touched, and the
        // engine's protocol is left as it was.
        if (!engine.getProtocol().equals(Protocol.FTP)) {
            String msg = "auth can only be called for the ftp protocol";
            return new CommandResult(true, msg, msg);
        }
        
        String authType = null;
        // Matching ignores case, so 'Tls' and 'TLS' both give TLS; any other word returns the
        // error result below without contacting the server.
        if (args.equalsIgnoreCase("tls")) {
            authType = "TLS";
        }
        else if (args.equalsIgnoreCase("tls-c")) {
            authType = "TLS-C";
        }
        else if (args.equalsIgnoreCase("ssl")) {
            authType = "SSL";
        }
        else {
            String msg = "'" + args + "' is not one of tls,tls-c or ssl";
            return new CommandResult(true, msg, msg);
        }
        
        // secure the connection and change the protocol type
        ((SSLFTPClient)ftp).auth(authType);
        // This runs only after auth returns, so if auth throws, the engine still reports plain
        // FTP.
        engine.setProtocol(Protocol.FTPS_EXPLICIT);
        
        return new CommandResult("auth successful", "Connection now secure");
    }
    
    
    /**
     * @see com.enterprisedt.net.ftp.script.ScriptCommandImpl#helpMessage()
     */
    public String helpMessage() {
        return "auth - Change from unencrypted 'plain' FTP into secure FTP. " +
            "Supported options are ssl, tls, or tls-c. e.g. auth tls";
    }
    
}
