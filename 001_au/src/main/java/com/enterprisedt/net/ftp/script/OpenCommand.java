/*
 * Opens a client session for a script from settings held by the engine, optionally overriding host
 * and port from a 'host[:port]' argument. For SFTP it builds an SSH client and configures host-key
 * validation and key or password authentication. For other protocols it builds one SSL-capable FTP
 * client and applies config flags, connect mode, certificates and validation. It then connects and
 * logs in, in the order the chosen protocol needs. Each setup or connection failure becomes an
 * error result instead of an exception. Only on success is the transfer type set to binary and the
 * client handed to the engine for later commands.
 */
package com.enterprisedt.net.ftp.script;

import com.enterprisedt.net.ftp.FTPClient;
import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.FTPTransferType;
import com.enterprisedt.net.ftp.Protocol;
import com.enterprisedt.net.ftp.pro.ProFTPClientInterface;
import com.enterprisedt.net.ftp.ssh.SSHFTPClient;
import com.enterprisedt.net.ftp.ssl.SSLFTPClient;
import com.enterprisedt.net.ftp.ssl.SSLFTPStandardValidator;
import com.enterprisedt.util.StringUtils;
import com.enterprisedt.util.debug.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Command to open a connection to the remote host. The default settings of
 * host, port etc held within the <code>ScriptEngine</code> are used,
 * unless different values are passed as parameters.
 *
 */
public class OpenCommand extends ScriptCommandImpl {

    /**
     * Logging object
     */
    private static Logger log = Logger.getLogger("OpenCommand");

    /**
     * Maps upper-case config flag names to their bit values; it is filled once in the constructor
     * and read only by parseConfigFlags.
     */
    private Map configFlagValues = new HashMap();


    /**
     * Constructor - initialises fields
     */
    public OpenCommand() {
        // Opening must be allowed while no connection exists.
        super.setMustBeConnected(false);
        // The flag table must be populated before execute can parse a flag string.
        initConfigFlags();
    }

    
    /**
     * @see com.enterprisedt.net.ftp.script.ScriptCommandImpl#helpMessage()
     */
    public String helpMessage() {
        return "open - Opens the connection to the remote server. The user " +
            "and password must already be set via the set command. Can also " +
            "use 'connect'. If the remote host is not already set, it must be " + 
            "supplied here (and will override any previous setting for this connection attempt). The port " +
            "number can also be optionally supplied (but the host must be provided). " +
            "e.g. open host.example:21";
    }
    
    
    /**
     * @see ScriptCommand#execute(ScriptEngine, ProFTPClientInterface, String, String)
     */
    public CommandResult execute(
                    ScriptEngine engine, 
                    ProFTPClientInterface ftp, 
                    String cmd, 
                    String args)  throws IOException, FTPException {
        
        // connection already open?
        if (ftp != null && ftp.connected()) {
            // Refuses to replace a live connection; a null client or a disconnected one falls
            // through to a fresh open.
            String msg = "Connection open - close before calling open";
            return new CommandResult(true, msg, msg);
        }

        // extract host/port
        String host = engine.getRemoteHost();
        int port = engine.getPort();
        // Without an argument the engine's host and port are kept. With 'host.example:21' the
        // split gives host 'host.example' and port 21; parts after the second are ignored.
        if (args != null && args.length() > 0) {
            String[] bits = StringUtils.split(args, ':');
            host = bits[0];
            if (bits.length > 1) {
                try {
                    // A non-numeric port such as 'host:ftp' returns an error result before any
                    // client is created.
                    port = Integer.parseInt(bits[1]); 
                }
                catch (NumberFormatException ex) {
                    String msg = "Could not determine port number: '" + args + "'";
                    return new CommandResult(true, msg, msg);
                }
            }
        }

        // Everything from client creation to login sits in one try, so any Throwable, including
        // runtime errors from the client, becomes an error result.
        try {
            // SFTP client setup: host validation and authentication
            if (engine.getProtocol().equals(Protocol.SFTP)) {
                SSHFTPClient client = new SSHFTPClient();
                // The local ftp parameter is reused to hold the new client; the engine is only
                // updated at the very end.
                ftp = client;
                
                // in the case of host validation, we either add a normal public
                // key, or tell it where to find the known hosts
                if (engine.getServerPublicKey() != null)
                    client.getValidator().addKnownHost(host, engine.getServerPublicKey());
                
                // A server public key and a known-hosts source can both be supplied, and both are
                // then registered with the validator.
                if (engine.getKnownHosts() != null)
                    client.getValidator().loadKnownHosts(engine.getKnownHosts());
                
                // neither provided
                if ((engine.getServerPublicKey() == null) && (engine.getKnownHosts() == null)) {
                    // no host validation
                    client.getValidator().setHostValidationEnabled(false);
                }
                // Key-based login requires the key's passphrase; without it an error result is
                // returned before connecting. Otherwise user and password authentication is
                // configured.
                if (engine.getClientPrivateKey() != null) {
                    if (engine.getClientPrivateKeyPass() == null) {
                        String msg = "Passphrase must be supplied for client private key";
                        return new CommandResult(true, msg, msg);                            
                    }
                    client.setAuthentication(engine.getClientPrivateKey(), 
                                             engine.getUser(), 
                                             engine.getClientPrivateKeyPass());
                }
                else {
                    // non-key login
                    client.setAuthentication(engine.getUser(),
                                             engine.getPassword());
                }
            }
            else {
                // Plain FTP and both FTPS modes share this SSL-capable client; which handshake
                // runs is decided later from the protocol.
                ftp = new SSLFTPClient();
                
                // A configured flag string such as 'DISABLE_SSL_CLOSURE|IMPLICIT_FTPS' is turned
                // into a bit mask; otherwise 12 is used.
                if (engine.getConfigFlags() != null)
                    ((SSLFTPClient)ftp).setConfigFlags(parseConfigFlags(engine.getConfigFlags()));
                else
                    // default: disable control and data wait on close (4 | 8)
                    ((SSLFTPClient)ftp).setConfigFlags(12);
                                            
                // set connect mode
                ((FTPClient)ftp).setConnectMode(engine.getConnectMode());

                // connect to collector
                ((FTPClient)ftp).setMessageListener(engine.getMessageCollector());
                
                // ensure we won't validate
                ((SSLFTPClient)ftp).setValidateServer(false);
                
                //  set max ssl version
                ((SSLFTPClient)ftp).setMaxSSLVersion(engine.getMaxSSLVersion());
                
                // set client certificate
                if (engine.getClientCertificate() != null) {
                    // A client certificate without a passphrase is refused before loading is
                    // attempted.
                    if (engine.getClientPassphrase() == null) {
                        String msg = "Password must be supplied for client certificate";
                        return new CommandResult(true, msg, msg);                            
                    }
                    // Any exception from loading becomes an error result carrying its message.
                    try {
                        ((SSLFTPClient)ftp).loadClientCertificate(engine.getClientCertificate(), engine.getClientPassphrase());
                    }
                    catch (Exception ex) {
                        String msg = "Failed to load client certificate: " + ex.getMessage();
                        return new CommandResult(true, msg, msg);                            
                    }
                }

                // if we have a root cert, turn validation on
                if (engine.getServerCertificate() != null) {
                    ((SSLFTPClient)ftp).setValidateServer(true);
                    // Validation is switched on before the PEM import; if the import fails, an
                    // error result is returned and the new client never reaches the engine.
                    try {
                        ((SSLFTPClient)ftp).getRootCertificateStore().importPEMFile(engine.getServerCertificate());
                    }
                    catch (Exception ex) {
                        String msg = "Failed to load server/root certificate: " + ex.getMessage();
                        return new CommandResult(true, msg, msg);                            
                    }
                    // set validator as necessary
                    if (engine.getIgnoreCommonName())
                        ((SSLFTPClient)ftp).setCustomValidator(
                            new SSLFTPStandardValidator(false));
                    else if (engine.getCommonName() != null)
                        ((SSLFTPClient)ftp).setCustomValidator(
                            new SSLFTPStandardValidator(engine.getCommonName()));
                }
                
                // set active mode port range, if any
                if ((engine.getActiveLowPort() > 0) && (engine.getActiveHighPort() > 0)) {
                    ((FTPClient)ftp).setActivePortRange(engine.getActiveLowPort(), 
                                                        engine.getActiveHighPort());
                }
                
            }
            // set host, port and timeout
            ftp.setRemoteHost(host);
            // A non-positive port leaves the client's own default port in place.
            if (port > 0) {
                ftp.setRemotePort(port);
            }
            // The engine timeout is in seconds and the client takes milliseconds, so 30 becomes
            // 30000.
            ftp.setTimeout(engine.getTimeout() * 1000);

            // connect to server and login
            if (engine.getProtocol().equals(Protocol.FTP)) {
                // Plain FTP: connect, then log in, then send account information if the engine has
                // any.
                ftp.connect();
                ((FTPClient)ftp).login(engine.getUser(), engine.getPassword());
                
                // if an account is provided, set it
                if (engine.getAccountInfo() != null)
                    ((FTPClient)ftp).account(engine.getAccountInfo());
            }
            else if (engine.getProtocol().equals(Protocol.FTPS_EXPLICIT)) {

                // Explicit FTPS connects in clear and then sends AUTH TLS, so the login that
                // follows travels over the secured control channel.
                ftp.connect();
                
                // AUTH command with TLS parameter
                ((SSLFTPClient)ftp).auth("TLS");
                
                // login
                ((SSLFTPClient)ftp).login(engine.getUser(), engine.getPassword());
                
                // if an account is provided, set it
                if (engine.getAccountInfo() != null)
                    ((SSLFTPClient)ftp).account(engine.getAccountInfo());
            }
            else if (engine.getProtocol().equals(Protocol.FTPS_IMPLICIT)) {
                ((SSLFTPClient)ftp).setImplicitFTPS(true);
                
                // Implicit mode is set before connect so that TLS starts as soon as the socket
                // opens, with no AUTH command.
                ftp.connect();
                
                // login
                ((SSLFTPClient)ftp).login(engine.getUser(), engine.getPassword());
                
                // if an account is provided, set it
                if (engine.getAccountInfo() != null)
                    ((SSLFTPClient)ftp).account(engine.getAccountInfo());
                
                // see if the server would like PBSZ
                try {
                    ((SSLFTPClient)ftp).pbsz(0);
                    
                    // set data channels to private
                    ((SSLFTPClient)ftp).prot('P');
                }
                catch (FTPException ex) {
                    // ignore failure
                }
                                
            }
            else if (engine.getProtocol().equals(Protocol.SFTP)) {
                ((SSHFTPClient)ftp).connect();
            } 
            
        }
        catch (Throwable th) {            
            // The message names the host, adds ':port' only when the port is positive, and appends
            // the cause's message after a line break.
            String msg = "Failed to open connection to " + host +
                (port > 0 ? ":" + Integer.toString(port) : "") +
                "\n\r" + th.getMessage();
            return new CommandResult(true, msg, msg);
        }
        
        // set type to binary
        ftp.setType(FTPTransferType.BINARY);
        // Binary type is set first and the engine takes the client only now, so any failed attempt
        // leaves the engine's current client untouched.
        engine.setFtp(ftp);
        
        // Uses the same host and optional port format as the failure message, e.g. 'Opened
        // connection to host.example:21'.
        String msg = "Opened connection to " + host +
            (port > 0 ? ":" + Integer.toString(port) : "");
        return new CommandResult(msg, msg);
    }

    
    /**
     * Init flag names and values for subsequent use in parseConfigFlags().
     */
    private void initConfigFlags() {
    
        // Values are bit masks that parseConfigFlags combines with OR.
        configFlagValues.put("DISABLE_CONTROL_SSL_CLOSURE", new Integer(1));
        
        configFlagValues.put("DISABLE_DATA_SSL_CLOSURE", new Integer(2));
        
        // 3 is 1 | 2, disabling SSL closure on both control and data channels at once.
        configFlagValues.put("DISABLE_SSL_CLOSURE", new Integer(3));
        
        configFlagValues.put("DISABLE_CONTROL_WAIT_ON_CLOSE", new Integer(4));
        
        configFlagValues.put("DISABLE_DATA_WAIT_ON_CLOSE", new Integer(8));
        
        // 12 is 4 | 8, the same value execute uses when no flags are configured.
        configFlagValues.put("DISABLE_WAIT_ON_CLOSE", new Integer(12));
        
        configFlagValues.put("START_WITH_CLEAR_DATA_CHANNELS", new Integer(16));
        
        configFlagValues.put("IMPLICIT_FTPS", new Integer(32));
        
        configFlagValues.put("ALLOW_BASIC_CONSTRAINTS_IN_NON_CA", new Integer(64));
        
        configFlagValues.put("DISABLE_SESSION_RESUMPTION", new Integer(128));
    }
    
    
    /**
     * Parse the supplied '|'-separated String into config flags
     * @param s flag names separated by '|'
     * @return the combined flag bits
     */
    private int parseConfigFlags(String s) {
        // Example: 'disable_ssl_closure | implicit_ftps' splits into two keys, each upper-cased
        // and trimmed, giving 3 | 32 = 35.
        String[] keys = StringUtils.split(s, '|');
        
        // process flags
        int settings = 0;
        for (int i = 0; i < keys.length; i++) {
            
            String key = keys[i].toUpperCase().trim();
            // Lookup is by exact upper-case name, so unknown or misspelt names match nothing and
            // only log a warning.
            Integer value = (Integer)configFlagValues.get(key);
            if (value != null) {
                // OR makes repeated or overlapping names harmless: DISABLE_SSL_CLOSURE with
                // DISABLE_CONTROL_SSL_CLOSURE still yields 3.
                settings |= value.intValue();
                log.debug("Setting config flag = " + key);
            }
            else
                log.warn("Failed to recognize config flag = " + key);
        }
        
		// A string with no recognised names returns 0, which execute applies as-is instead of
		// falling back to 12.
		return settings;        
    }
}
