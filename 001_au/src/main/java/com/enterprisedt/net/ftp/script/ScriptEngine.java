package com.enterprisedt.net.ftp.script;

import com.enterprisedt.net.ftp.FTPClient;
import com.enterprisedt.net.ftp.FTPConnectMode;
import com.enterprisedt.net.ftp.Protocol;
import com.enterprisedt.net.ftp.VersionDetails;
import com.enterprisedt.net.ftp.pro.ProFTPClientInterface;
import com.enterprisedt.util.debug.FileAppender;
import com.enterprisedt.util.debug.Level;
import com.enterprisedt.util.debug.Logger;
import com.enterprisedt.util.getopt.GetOpt;
import com.enterprisedt.util.license.EDTProduct;
import com.enterprisedt.util.license.LicensePropertiesBase;
import com.enterprisedt.util.license.LicensePropertiesFactory;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Runs scripts made up of FTP commands.
 */
public class ScriptEngine {

    private static Logger logger = Logger.getLogger("ScriptEngine");

    // the products in our license that this library can use
    private final EDTProduct licenseProducts[] = new EDTProduct[] {
        EDTProduct.EDTFTPJ_PRO
    };
    
    /**
     * SimpleDateFormat is not thread-safe. This instance stamps the start and stop lines of the
     * record file.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM yyyy HH:mm:ss");

    private LicensePropertiesBase licenseProperties;
    
    /**
     * List of commands
     */
    private Map commandMap = new TreeMap();
    
    /**
     * List of available variables
     */
    private Map variablesMap = new TreeMap();

    /**
     * Connection to the remote FTP server
     */
    private ProFTPClientInterface ftp;
    private String remoteHost;
    private int port = 0;
    private int activeLowPort = 0;
    private int activeHighPort = 0;
    private int timeout = 0;
    private String user;
    private String password;
    private FTPConnectMode connectMode = FTPConnectMode.PASV;
    private String localDir;
    private String accountInfo;
    private String parser = null;

    // the name of the file to which the recording is appended to
    private String recordFile;

    // the writer to the record file
    private BufferedWriter recordWriter;
    
    /**
     * If <code>true</code> then debugging is enabled
     */
    private boolean debug = true;

    /**
     * Name of the log file
     */
    private String logFile;

    /** log level */
    private Level logLevel = Level.ALL;

    /**
     * Protocol to use (FTP or SFTP)
     */
    private Protocol protocol = Protocol.FTP;
    
    /**
     * The command to modify set user info
     */
    private SetCommand setCommand = new SetCommand();
    
    /**
     * Collector for server messages
     */
    private CommandCollector messageCollector = new CommandCollector();

    // FTPS settings

    private String clientCertificate = null;
    private String clientPassphrase = null;
    private String serverCertificate = null;
    private String commonName = null;
    private boolean ignoreCommonName = false;

    // SFTP settings

    private String serverPublicKey = null;
    private String clientPrivateKey = null;
    private String clientPrivateKeyPass = null;
    private String configFlags = null;
    private String knownHosts;
    
    // maximum SSL/TLS version
    private int maxSSLVersion = 771;
    
    /**
     * If <code>true<code> then each command will be echoed to the standard output
     */
    private boolean echoCommand = true;

    /** Creates the engine and registers its commands */
    public ScriptEngine() throws IOException {
        // license
        licenseProperties = LicensePropertiesFactory.createLicenseProperties();
        // check the license
        licenseProperties.checkLicence(licenseProducts);
        logger.debug(VersionDetails.report(this));

        // commands
        commandMap.put("license", new LicenseCommand());
        // Each alias gets its own instance of the same class. The name actually typed is passed to
        // execute, so one class can serve several names.
        commandMap.put("licence", new LicenseCommand());
        commandMap.put("lic", new LicenseCommand());
        commandMap.put("record", new RecordCommand());
        commandMap.put("stop", new RecordCommand());
        commandMap.put("comment", new CommentCommand());
        commandMap.put("help", new HelpCommand());
        commandMap.put("echo", new EchoCommand());
        commandMap.put("print", new EchoCommand());
        commandMap.put("debug", new DebugCommand());
        commandMap.put("cd", new CdCommand());
        commandMap.put("cdup", new CdUpCommand());
        commandMap.put("lcd", new LocalCdCommand());
        commandMap.put("pwd", new PwdCommand());
        commandMap.put("dir", new DirCommand());
        commandMap.put("ls", new DirCommand());
        // set maps to the shared setCommand field, so a bare name=value line dispatched in
        // runCommand reaches this same instance.
        commandMap.put("set", setCommand);
        commandMap.put("open", new OpenCommand());
        commandMap.put("connect", new OpenCommand());
        commandMap.put("binary", new BinaryCommand());
        commandMap.put("bin", new BinaryCommand());
        commandMap.put("ascii", new ASCIICommand());
        commandMap.put("asc", new ASCIICommand());
        commandMap.put("get", new GetCommand());
        commandMap.put("put", new PutCommand());
        commandMap.put("append", new PutCommand());
        commandMap.put("mget", new MGetCommand());
        commandMap.put("mput", new MPutCommand());
        commandMap.put("delete", new DeleteCommand());
        commandMap.put("del", new DeleteCommand());
        commandMap.put("mdel", new MDeleteCommand());
        commandMap.put("mdelete", new MDeleteCommand());
        commandMap.put("rename", new RenameCommand());
        commandMap.put("ren", new RenameCommand());
        commandMap.put("quit", new QuitCommand());
        commandMap.put("bye", new QuitCommand());
        commandMap.put("close", new QuitCommand());
        commandMap.put("exit", new QuitCommand());
        commandMap.put("disconnect", new QuitCommand());
        commandMap.put("mkdir", new MkDirCommand());
        commandMap.put("rmdir", new RmDirCommand());
        commandMap.put("auth", new AuthCommand());
        commandMap.put("prot", new ProtectCommand());
        commandMap.put("protect", new ProtectCommand());
        commandMap.put("clear", new ProtectCommand());
        commandMap.put("private", new ProtectCommand());
        commandMap.put("ccc", new CccCommand());
        commandMap.put("version", new VersionCommand());
        commandMap.put("ver", new VersionCommand());
        commandMap.put("quote", new QuoteCommand());
        commandMap.put("site", new SiteCommand());
        commandMap.put("type", new TypeCommand());
        
        // Logger level is static, so this affects every engine. In main it also replaces the DEBUG
        // level set by initLogging.
        Logger.setLevel(logLevel);

        // Starts from the canonical form of the working directory at construction time.
        localDir = new File(".").getCanonicalPath();
    }

    /** Creates the engine with the given user/password and registers its commands */
    public ScriptEngine(String user, String password) throws IOException {
        // license
        licenseProperties = LicensePropertiesFactory.createLicenseProperties();
        // check the license
        licenseProperties.checkLicence(licenseProducts);
        logger.debug(VersionDetails.report(this));

        // commands
        commandMap.put("license", new LicenseCommand());
        commandMap.put("licence", new LicenseCommand());
        commandMap.put("lic", new LicenseCommand());
        commandMap.put("record", new RecordCommand());
        commandMap.put("stop", new RecordCommand());
        commandMap.put("comment", new CommentCommand());
        commandMap.put("help", new HelpCommand());
        commandMap.put("echo", new EchoCommand());
        commandMap.put("print", new EchoCommand());
        commandMap.put("debug", new DebugCommand());
        commandMap.put("cd", new CdCommand());
        commandMap.put("cdup", new CdUpCommand());
        commandMap.put("lcd", new LocalCdCommand());
        commandMap.put("pwd", new PwdCommand());
        commandMap.put("dir", new DirCommand());
        commandMap.put("ls", new DirCommand());
        commandMap.put("set", setCommand);
        commandMap.put("open", new OpenCommand());
        commandMap.put("connect", new OpenCommand());
        commandMap.put("binary", new BinaryCommand());
        commandMap.put("bin", new BinaryCommand());
        commandMap.put("ascii", new ASCIICommand());
        commandMap.put("asc", new ASCIICommand());
        commandMap.put("get", new GetCommand());
        commandMap.put("put", new PutCommand());
        commandMap.put("append", new PutCommand());
        commandMap.put("mget", new MGetCommand());
        commandMap.put("mput", new MPutCommand());
        commandMap.put("delete", new DeleteCommand());
        commandMap.put("del", new DeleteCommand());
        commandMap.put("mdel", new MDeleteCommand());
        commandMap.put("mdelete", new MDeleteCommand());
        commandMap.put("rename", new RenameCommand());
        commandMap.put("ren", new RenameCommand());
        commandMap.put("quit", new QuitCommand());
        commandMap.put("bye", new QuitCommand());
        commandMap.put("close", new QuitCommand());
        commandMap.put("exit", new QuitCommand());
        commandMap.put("disconnect", new QuitCommand());
        commandMap.put("mkdir", new MkDirCommand());
        commandMap.put("rmdir", new RmDirCommand());
        commandMap.put("auth", new AuthCommand());
        commandMap.put("prot", new ProtectCommand());
        commandMap.put("protect", new ProtectCommand());
        commandMap.put("clear", new ProtectCommand());
        commandMap.put("private", new ProtectCommand());
        commandMap.put("ccc", new CccCommand());
        commandMap.put("version", new VersionCommand());
        commandMap.put("ver", new VersionCommand());
        commandMap.put("quote", new QuoteCommand());
        commandMap.put("site", new SiteCommand());
        commandMap.put("type", new TypeCommand());
        
        Logger.setLevel(logLevel);

        localDir = new File(".").getCanonicalPath();

        // Same setup as the no-argument constructor, plus these credentials, which canConnect
        // requires.
        this.user = user;
        this.password = password;
    }
    
    /**
     * Run the given command.
     * 
     * @param command
     * @return             the result of the command
     */
    public CommandResult runCommand(String command) {

        // A blank line returns null, and executeScript skips null results.
        command = command.trim();
        if (command.length() == 0)
            return null;

        int index = command.indexOf(' ');
        String secondPart = "";
        String firstPart = command;
        // After trimming, the first space cannot be at 0, so -1 means no argument. Example: "GET
        // a b" gives name get and argument "a b".
        if (index > 0) {
            firstPart = firstPart.substring(0, index);
            secondPart = command.substring(index + 1).trim();
        }

        CommandResult result = null;
        // Only the name is lowercased. The argument keeps its case.
        String commandName = firstPart.toLowerCase().trim();
        ScriptCommand scriptCommand = (ScriptCommand) commandMap
                .get(commandName);
        if (scriptCommand == null) {
            // may be a set command that has been entered without the
            // "set" command name so just assume its the set command
            if (command.indexOf('=') > 0) {
                // Example: user=bob is not a command name, so it runs as set with the whole line
                // user=bob as the argument. An '=' at position 0 does not qualify.
                scriptCommand = setCommand;
                commandName = "set";
                secondPart = command;
            } else {
                String message = "Cannot interpret command '" + command + "'";
                logger.error(message);
                // Unknown lines come back as error results. They return before the record step, so
                // they are never recorded.
                return new CommandResult(true, message, message);
            }
        }

        // write the command to the record file (if recording)
        if (recordWriter != null) {
            // Recording happens before the connection check, so a command is recorded even if it
            // is then refused or fails. A failed write is only logged and the command still runs.
            if (scriptCommand.recordable()) {
                try {
                    recordWriter.write(command);
                    recordWriter.newLine();
                } catch (IOException e) {
                    logger
                            .error("Failed to write command to record file", e);
                }
            }
        }

        // only run command if connected (if required)
        if ((ftp != null && ftp.connected())
                || (!scriptCommand.mustBeConnected())) {
            boolean disconnected = false;
            // The collector is cleared first, so the result's server log holds only this command's
            // messages.
            try {
                // clear previous logs
                messageCollector.clearLogs();
                
                // run the command
                result = scriptCommand.execute(this, ftp, commandName,
                                               secondPart);

                // save any server messages
                result.setServerMessageLog(messageCollector.getLogs());
            } catch (IOException e) {
                // An IOException is treated as a lost connection. It tries quit, then
                // quitImmediately as a fallback. The finally block still runs for the result
                // returned here and adds the last FTP reply.
                logger.error("Command failed:" + command, e);
                String message = "Command '" + command + "' failed - disconnected";
                // still connected?
                if (ftp != null && ftp.connected()) {
                    // attempt to log out gracefully
                    try {
                        ftp.quit();
                    } catch (Exception e1) {
                        logger.error("quit() failed", e1);
                        
                        // last resort, close the connection without warning
                        try {
                            ftp.quitImmediately();
                        } catch (Exception e2) {
                            logger.error("quitImmediately() failed", e2);
                        }
                    }
                }

                result = new CommandResult(true, message, message);
                result.setLastException(e);
                result.setServerMessageLog(messageCollector.getLogs());
                return result;
            } catch (Exception e) {
                // Any other exception leaves the connection as it is and only reports the failure.
                logger.error("Command failed:" + command, e);
                String message = "Command failed: " + command + " : " + e.getMessage();
                result = new CommandResult(true, message, message);
                result.setLastException(e);
                result.setServerMessageLog(messageCollector.getLogs());
                return result;
            } finally {
                // save details of the last FTP reply (if FTP)
                if (ftp instanceof FTPClient) {
                    // Only FTPClient exposes getLastReply. Under other client types the reply
                    // stays unset.
                    if (result != null)
                        result.setLastFTPReply(((FTPClient) ftp)
                                .getLastReply());
                }

                if (disconnected) {
                    ftp = null;
                }
            }
        } else {
            // Reached when no client is set, or it is disconnected, and the command requires a
            // connection.
            String message = "Cannot execute command - not connected";
            return new CommandResult(true, message, message);
        }

        return result;
    }

    /**
     * Close the connection
     */
    public void quit() {
        // Sends quit only while connected. The ftp reference stays set afterwards.
        if (ftp != null) {
            if (ftp.connected()) {
                try {
                    ftp.quit();
                } catch (Exception e) {
                    logger.error("Failed to quit", e);
                }
                // Printed even when quit threw.
                if (debug) {
                    System.out.println("Connection closed");
                }
            }
        }
    }

    /**
     * Execute script in the given file. The engine will automatically quit at
     * the end of the script.
     * 
     * @param filename    the fully qualified file containing the script
     * @return            the script result or <code>null</code> if any exceptions thrown
     */
    public ScriptResult executeScript(String filename) {
        return executeScript(filename, true);
    }
    
    /**
     * Execute script in the given file. The engine will optionally exit at the
     * end of the script.
     *
     * @param filename    the fully qualified file containing the script
     * @param exitAtEnd         automatically quit at the end of the script
     * @return            the script result or <code>null</code> if any exceptions thrown
     */
    public ScriptResult executeScript(String filename, boolean exitAtEnd) {
        // Returns null only when the file cannot be opened. A read failure after that comes back
        // as a result with forceScriptExit set.
        Reader commandStream = null;
        try {
            // load and run script
            commandStream = new FileReader(filename);

            // The reader is also closed in finally. readScriptLines closes it first, and closing
            // an already closed Reader has no effect.
            return executeScript(commandStream, exitAtEnd);
        } catch (IOException ioe) {
            logger.error(ioe.getMessage(), ioe);
            System.out.println("Failed to read script file " + filename + " (" + ioe.getMessage() + ")");
        } finally {
            try {
                if (commandStream != null)
                    commandStream.close();
            } catch (IOException ioe) {
                logger.error(ioe.getMessage(), ioe);
            }
        }
        
        return null;
    }

    /**
     * Execute script from the given script stream. The script engine will
     * automatically exit at the end.
     * 
     * @param commandStream    stream containing the script
     * @return              the script result
     */
    public ScriptResult executeScript(Reader commandStream) {
        return executeScript(commandStream, true);
    }
    
    /**
     * Execute script from the given script stream. The script engine will
     * optionally exit at the end.
     *
     * @param commandStream     stream containing the script
     * @param exitAtEnd         automatically quit at the end of the script
     * @return                  the script result
     */
    public ScriptResult executeScript(Reader commandStream, boolean exitAtEnd) {
        // All lines are read before any command runs, so a read error runs nothing.
        ScriptResult scriptResult = new ScriptResult();

        // read in the commands
        String commands[] = null;
        try {
            commands = readScriptLines(commandStream);
        } catch (IOException ioe) {
            String message = "Failed to read commands: " + ioe.getMessage();
            System.out.println(message);
            scriptResult.setLastException(ioe);
            scriptResult.setForceScriptExit(true);
            return scriptResult;
        }

        // quit sits in a finally block, so with exitAtEnd the connection is closed even if the
        // loop ends through an exception.
        try {
            // execute the given commands
            for (int i = 0; i < commands.length; i++) {

                // run the command
                CommandResult commandResult = runCommand(commands[i]);
                // Null only for blank lines, which readScriptLines has already removed.
                if (commandResult != null) {

                    // add this command to the script result
                    String commandName = commands[i];
                    // commandName holds the full line as read, and that full line is what gets
                    // echoed.
                    String message = commandResult.getServerMessageLog();
                    scriptResult.addServerMessageLog(message);
                    // Only non-null exceptions are stored, so a later successful command does not
                    // clear an earlier failure.
                    if (commandResult.getLastException() != null)
                        scriptResult.setLastException(commandResult.getLastException());
                    // The reply and the exit flag are overwritten each time, so they describe the
                    // last command that ran.
                    scriptResult.setLastFTPReply(commandResult.getLastFTPReply());
                    scriptResult.setForceScriptExit(commandResult.forceScriptExit());
                    // Counts accumulate across the whole script.
                    scriptResult.addDownloadCount(commandResult.getDownloadCount());
                    scriptResult.addUploadCount(commandResult.getUploadCount());
                    scriptResult.addDeleteCount(commandResult.getDeleteCount());

                    if (debug) {
                        if (echoCommand) {
                            System.out.println(commandName);
                        }
                        if (message != null) {
                            String msgs[] = commandResult.getServerMessageLogs();
                            for (int j = 0; j < msgs.length; j++) {
                                System.out.println(msgs[j]);
                            }
                        }
                        
                        // This local shadows the debug field.
                        String debug = commandResult.getDebug();
                        if (debug != null)
                            System.out.println(debug);
                    }

                    // do we need to force an exit (ie. abort())?
                    if (commandResult.forceScriptExit())
                        break;
                }
            }
        } finally {
            // cleanup
            if (exitAtEnd)
                quit();
        }

        return scriptResult;
    }

    /**
     * Gets the command map for the engine.
     *
     * @return A map of all the commands currently installed.
     */
    public Map getCommandMap() {
    	// Returns the live map, so changes affect dispatch in runCommand.
    	return commandMap;
    }

    /**
     * Gets all the variables in use by the script engine.
     *
     * @return A Map , which all the variables in use by the engine.
     */
    public Map getVariablesMap() {
    	return variablesMap;
    }


    /**
     * Returns the licence property class, used for checking
     * product licences.
     * @return The LicenseProperties.
     */
    LicensePropertiesBase getLicenseProperties(){
        return licenseProperties;
    }
    /**
     * Returns <code>true</code> if each command is to be echoed to
     * the standard output.
     *
     * @return <code>true</code> if each command is to be echoed to
     *         the standard output
     */
    public boolean isEchoCommand() {
        return echoCommand;
    }

    /**
     * If <code>true</code> then each command will be echoed
     * to the standard output.
     *
     * @param echoCommand    <code>true</code> to enable echo
     */
    public void setEchoCommand(boolean echoCommand) {
        this.echoCommand = echoCommand;
    }

    /**
     * Gets the named ScriptVariable, or null if the variable does
     * not exist.
     *
     * @param name The name of the variable to get.
     * @return The variable.
     */
    public ScriptVariable getVariable(String name)
    {
        return (ScriptVariable)variablesMap.get(name);
    }

   /**
    * Sets the value for the specified variable, if the variable already
    * exists, then its value will be over-ridden.
    * @param name The name of the variable to set the value for.
    *  @param value The value to set.
    */
   public void setVariable(String name, String value){
        // Replaces any existing variable with the same name.
        variablesMap.put(name, new ScriptVariable(name, value ));
   }

    /**
     * Get the SFTP configFlags property.
     *
     * @return  the configFlags
     */
    public String getConfigFlags ()
    {
        return this.configFlags ;
    }

    /**
     * Set the SFTP configFlags property.
     *
     * @param configFlags  the configFlags to set
     */
    public void setConfigFlags (String configFlags)
    {
        this.configFlags = configFlags;
    }

    /**
     * Get the SFTP known hosts file.
     *
     * @return  the knownHosts file
     */
    public String getKnownHosts(){
        return this.knownHosts;
    }

    /**
     * Set the SFTP known hosts file.
     *
     * @param knownHosts  the knownHosts to set
     */
    public void setKnownHosts ( String knownHosts){
        this.knownHosts = knownHosts;
    }

    /**
     * Get the SFTP serverPublicKey property.
     *
     * @return  the serverPublicKey
     */
    public String getServerPublicKey ()
    {
        return this.serverPublicKey ;
    }

    /**
     * Set the SFTP serverPublicKey property.
     *
     * @param serverPublicKey  the serverPublicKey to set
     */
    public void setServerPublicKey (String serverPublicKey)
    {
        this.serverPublicKey = serverPublicKey;
    }

    /**
     * Gets the private key for the client.
     * @return The private key.
     */
    public String getClientPrivateKey ()
    {
        return this.clientPrivateKey;
    }

    /**
     * Set the SFTP clientPrivateKey property.
     *
     * @param clientPrivateKey  the clientPrivateKey to set
     */
    public void setClientPrivateKey (String clientPrivateKey)
    {
        this.clientPrivateKey = clientPrivateKey;
    }
    /**
     * Gets the private key passphrase for the client.
     * @return The private client passphrase.
     */
    public String getClientPrivateKeyPass()
    {
        return this.clientPrivateKeyPass;
    }

    /**
     * Sets the private key passphrase for the client.
     * @param clientPrivateKeyPass The client private passphrase.
     */
    public void setClientPrivateKeyPass ( String clientPrivateKeyPass)
    {
        this.clientPrivateKeyPass = clientPrivateKeyPass;
    }

    /**
     * Start recording commands, appending them to the given file. If the
     * filename is <code>null</code> the current record file is used.
     * 
     * @param filename    the file to record to
     */
    public void startRecording(String filename) throws IOException {
        // record file arg
        if (filename != null)
            recordFile = filename;
        
        // Opens in append mode, so repeated recordings accumulate in one file. A null filename
        // keeps the previous recordFile.
        recordWriter = new BufferedWriter(new FileWriter(recordFile, true));
        recordWriter.write("# start recording " + dateFormat.format(new java.util.Date()));
        recordWriter.newLine();
    }

    /**
     * Stop recording.
     */
    public void stopRecording() throws IOException {
        try {
            recordWriter.write("# stop recording: " + dateFormat.format(new java.util.Date()));
            recordWriter.newLine();
            recordWriter.close();
        } finally {
            // The writer is cleared even if the write or close fails, so isRecording returns false
            // afterwards.
            recordWriter = null;
        }
    }

    /**
     * Returns <code>true</code> if the ScriptEngine is recording all its
     * command to a given file.
     * 
     * @return <code>true</code> if the ScriptEngine is recording
     */
    public boolean isRecording() {
        return (recordWriter != null);
    }

    /**
     * Returns the filename which all commands would be recorded to.
     *
     * @return  the file to append commands to
     */
    public String getRecordFile() {
        return recordFile;
    }

    /**
     * Set the record file
     *
     * @param filename
     */
    public void setRecordFile(String filename) {
        this.recordFile = filename;
    }

    /**
     * Write to the record file. This method only does something if the
     * ScriptEngine is recording
     * 
     * @param msg    the record message to write
     * @throws IOException if the write fails
     */
    public void writeToRecordFile(String msg) throws IOException {
        // Does nothing when not recording.
        if (isRecording()) {
            recordWriter.write(msg);
            recordWriter.newLine();
        }
    }
    
    /**
     * Returns the connectMode.
     * 
     * @return  FTPConnectMode   the connect mode
     */
    public FTPConnectMode getConnectMode() {
        return connectMode;
    }

    /**
     * Sets the connectMode.
     * 
     * @param connectMode  the connectMode value
     */
    public void setConnectMode(FTPConnectMode connectMode) {
        logger.debug("Setting connectmode=" + connectMode.toString());
        this.connectMode = connectMode;
    }
    
    /**
     * Returns the localDir.
     * 
     * @return String
     */
    public String getLocalDir() {
        return localDir;
    }

    /**
     * Sets the localDir.
     * 
     * @param localDir
     *            The localDir to set
     */
    public void setLocalDir(String localDir) {
        this.localDir = localDir;
    }

    /**
     * Returns the accountInfo.
     * 
     * @return String
     */
    public String getAccountInfo() {
        return accountInfo;
    }

    /**
     * Sets the accountInfo.
     * 
     * @param accountInfo
     *            The accountInfo to set
     */
    public void setAccountInfo(String accountInfo) {
        this.accountInfo = accountInfo;
    }
    
    /**
     * Returns the parser.
     * 
     * @return String
     */
    public String getParser() {
        return parser;
    }

    /**
     * Sets the parser.
     * 
     * @param parser
     *            The parser to set
     */
    public void setParser(String parser) {
        this.parser = parser;
    }
    

    /**
     * Get message collector. Collects server messages and makes them available
     * for later retrieval.
     * 
     * @return the messageCollector
     */
    public CommandCollector getMessageCollector() {
        return messageCollector;
    }

    /**
     * Returns <code>true</code> if debugging is enabled
     * 
     * @return Returns the debug.
     */
    public boolean isDebug() {
        return debug;
    }

    /**
     * If <code>true</code> then debugging is enabled.
     * 
     * @param debug
     *            The debug to set.
     */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * Returns the connection to the remote FTP server.
     * 
     * @return Returns the FTP client connection.
     */
    public ProFTPClientInterface getFtp() {
        return ftp;
    }

    /**
     * Sets the FTP client connection.
     * 
     * @param ftp
     *            The ftp to set.
     */
    public void setFtp(ProFTPClientInterface ftp) {
        this.ftp = ftp;
    }

    /**
     * Returns the log file
     * 
     * @return Returns the log File.
     */
    public String getLogFile() {
        return logFile;
    }
    
    /**
     * Sets the log file.
     * 
     * @param logFile
     *            The logFile to set.
     */
    public void setLogFile(String logFile) throws IOException {
        this.logFile = logFile;
        // Removes all appenders first, including the runscript.log appender that main installs.
        // Logger is static, so this is global.
        Logger.clearAppenders();
        Logger.addAppender(new FileAppender(logFile));
    }
    
    /**
     * Returns the log file level
     * 
     * @return the log level.
     */
    public Level getLogLevel() {
        return logLevel;
    }
    
    /**
     * Sets the log level
     * 
     * @param logLevel
     *            the log level to set
     */
    public void setLogLevel(Level logLevel) {
        this.logLevel = logLevel;
        // Static level, so it applies to every engine.
        Logger.setLevel(logLevel);
    }
    
    /**
     * Returns the password.
     * 
     * @return Returns the password.
     */
    public String getPassword() {
        return password;
    }

    /**
     * Sets the password.
     * 
     * @param password
     *            The password to set.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /** 
     * The maximum SSL or TLS version.
     * 
     * @return Returns the maximum supported SSL or TLS version.
     */
    public int getMaxSSLVersion() {
        return maxSSLVersion;
    }

    /** 
     * Sets the maximum SSL or TLS version.
     * 
     * @param maxSSLVersion the maximum supported SSL or TLS version.
     */
    public void setMaxSSLVersion(int maxSSLVersion) {
        this.maxSSLVersion = maxSSLVersion;
    }

    /**
     * Get the client certificate file
     * 
     * @return the client certificate path
     */
    public String getClientCertificate() {
        return clientCertificate;
    }

    /**
     * Set the client certificate file
     * 
     * @param path the path to the PKCS12 file containing client certificate.
     */
    public void setClientCertificate(String path) {
        this.clientCertificate = path;
    }

    /**
     * Get the passphrase to the client certificate file
     * 
     * @return the passphrase
     */
    public String getClientPassphrase() {
        return clientPassphrase;
    }

    /**
     * Set the passphrase to the client certificate file
     * 
     * @param passphrase
     */
    public void setClientPassphrase(String passphrase) {
        this.clientPassphrase = passphrase;
    }

    /**
     * Get the name of the server (PEM) certificate file
     * 
     * @return the server certificate file name
     */
    public String getServerCertificate() {
        return serverCertificate;
    }

    /**
     * Set the name of the server (PEM) certificate file
     * 
     * @param serverCertificate
     */
    public void setServerCertificate(String serverCertificate) {
        this.serverCertificate = serverCertificate;
    }

    /**
     * Get the common name (CN) that we expected presented in the DN of the 
     * server certificate.
     * 
     * @return the commonName
     */
    public String getCommonName() {
        return commonName;
    }

    /**
     * Set the common name (CN) that we expected presented in the DN of the 
     * server certificate.
     * 
     * @param commonName the commonName to set
     */
    public void setCommonName(String commonName) {
        this.commonName = commonName;
    }

    /**
     * Get flag indicating whether we ignore CN mismatches (useful when 
     * server hostname is an IP (and not in the DNS)
     * 
     * @return the ignoreCommonName
     */
    public boolean getIgnoreCommonName() {
        return ignoreCommonName;
    }

    /**
     * Set flag indicating whether we ignore CN mismatches (useful when 
     * server hostname is an IP (and not in the DNS)
     * 
     * @param ignoreCommonName the ignoreCommonName to set
     */
    public void setIgnoreCommonName(boolean ignoreCommonName) {
        this.ignoreCommonName = ignoreCommonName;
    }

    /**
     * Get the port the engine is configured to connect on.
     * 
     * @return the port number
     */
    public int getPort() {
        return port;
    }

    /**
     * Set the port the engine is configured to connect on.
     * 
     * @param port the port number
     */
    public void setPort(int port) {
        this.port = port;
        logger.debug("Setting port = " + port);
    }

    /**
     * Set the active port range
     * 
     * @param lowPort
     *            the lower port number
     * @param highPort
     *            the higher port number
     */
    public void setActivePortRange(int lowPort, int highPort) {
        this.activeLowPort = lowPort;
        this.activeHighPort = highPort;
        logger.debug("Setting active port range " + lowPort + "-" + highPort);
    }

    /**
     * Get the lower port number when in active mode.
     * 
     * @return the low port number
     */
    public int getActiveLowPort() {
        return activeLowPort;
    }

    /**
     * Get the high port number when in active mode.
     * 
     * @return the high port number
     */
    public int getActiveHighPort() {
        return activeHighPort;
    }

    /**
     * Returns the protocol to use (FTP or SFTP)
     * 
     * @return the protocol (FTP or SFTP)
     */
    public Protocol getProtocol() {
        return protocol;
    }

    /**
     * Sets the protocol to use (FTP or SFTP)
     * 
     * @param protocol
     *            the protocol to use
     */
    public void setProtocol(Protocol protocol) {
        this.protocol = protocol;
    }

    /** 
     * Get the host for the site
     * @return Returns the remoteHost.
     */
    public String getRemoteHost() {
        return remoteHost;
    }
    
    /**
     * @param remoteHost The remoteHost to set.
     */
    public void setRemoteHost(String remoteHost) {
        this.remoteHost = remoteHost;
    }

    /**
     * Indicates if we have enough information to connect
     * @return Returns the canConnect.
     */
    public boolean canConnect() {
        // Only host, user and password are checked. Port and the other settings may stay at their
        // defaults.
        return (remoteHost != null && user != null && password != null);
    }
    
	/**
	 * @return Returns the timeout.
	 */
	public int getTimeout() {
		return timeout;
	}

	/**
	 * @param timeout The timeout to set.
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
    
    /**
     * Gets the user.
     * 
     * @return Returns the user.
     */
    public String getUser() {
        return user;
    }

    /**
     * @param user
     *            The user to set.
     */
    public void setUser(String user) {
        this.user = user;
    }

    /**
     * Read the non-empty, non-comment lines of a script
     * 
     * @param commandStream    a stream from which commands are read
     * @return                 the trimmed command lines
     * @throws IOException
     */
    private String[] readScriptLines(Reader commandStream) throws IOException {
        BufferedReader in = new BufferedReader(commandStream);
        List lines = new ArrayList();

        try {
            String line;

            // read all lines until EOF
            while ((line = in.readLine()) != null) {
                // ignore preceeding and trailing spaces
                line = line.trim();

                // ignore comments
                if (line.length() > 0 && !line.startsWith("#")
                        && !line.startsWith("//")) {
                    // Only whole-line comments are skipped. Text after a command on the same line
                    // stays part of that command.
                    lines.add(line);
                }
            }
        } finally {
            // Closing the BufferedReader also closes the caller's Reader.
            in.close();
        }

        return (String[]) lines.toArray(new String[lines.size()]);
    }

    /**
     * Main entry point for this script
     */
    public static void main(String args[]) {
        // Logging is set up before the engine is built, so constructor messages and arguments go
        // to runscript.log. The constructor then resets the level to ALL.
        initLogging();

        // Arguments are logged with any password masked.
        logArguments(args);

        ScriptEngine engine = null;
        try {
            engine = new ScriptEngine();
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
            // Any constructor failure ends with exit code 1.
            System.exit(1);
        }

        String scriptFile = null;
        String configScriptFile = null;
        String userOption = null;
        String passwordOption = null;
        boolean displayHelp = false;
        boolean invalidOption = false;
        boolean displayVersion = false;

        // a script file is required
        if (args.length == 0) {
            String message = "Script file must be supplied";
            logger.error(message);
            System.out.println(message);
            printUsage();
            // With no arguments the exit status is -1.
            System.exit(-1);
        }

        // use obsolete args if first option doesn't start with '-'
        if (!(args[0].trim().startsWith("-"))) {
            // Obsolete form: script [user password]. User and password are read only when there
            // are exactly three arguments, so with two the second is ignored.
            logger.debug("Reading obsolete arguments");

            // first arg is the script file
            scriptFile = args[0];

            // read in the user and password (optional)
            if (args.length == 3) {
                userOption = args[1];
                passwordOption = args[2];
            }
        } else {
            GetOpt opt = null;
            // Letters followed by ':' take an argument.
            opt = new GetOpt("ScriptEngine", args, "c:f:hu:p:v");
            int c;

            while ((c = opt.getopt()) != -1) {
                switch (c) {
                case 'h':
                    displayHelp = true;
                    break;
                case 'v':
                    displayVersion = true;
                    break;
                case 'c':
                    configScriptFile = opt.getOptArg();
                    break;
                case 'f':
                    scriptFile = opt.getOptArg();
                    break;
                case 'u':
                    userOption = opt.getOptArg();
                    break;
                case 'p':
                    passwordOption = opt.getOptArg();
                    break;
                case '?':
                    invalidOption = true;
                    break;
                default:
                    invalidOption = true;
                    break;
                }
            }
        }

        // do we just have to print out the version details?
        if (displayVersion) {
            // Checked first, so -v wins over -h and needs no script file.
            System.out.println(VersionCommand.versionMessage());
            System.exit(0);
        }

        // display usage if illegal options or help displayed
        if (displayHelp || invalidOption || scriptFile == null) {
            printUsage();
            // -h exits 0. An invalid option or a missing -f exits 1.
            System.exit(displayHelp ? 0 : 1);
        }

        logger.info("Reading script " + scriptFile);

        // execute the script
        ScriptResult result = null;
        
        try {
            // set the user
            if (userOption != null)
                engine.setUser(userOption);

            // set the password
            if (passwordOption != null)
                engine.setPassword(passwordOption);

            // execute the configuration script (if specified)
            if (configScriptFile != null) {
                // Passing false keeps the connection open, so the main script continues on the
                // same session. A forced exit here stops before the main script runs.
                result = engine.executeScript(configScriptFile, false);

                // the configuration script failed
                if (result.isForceScriptExit()) {
                    System.exit(1);
                }
            }

            // execute the main script
            result = engine.executeScript(scriptFile);
        } catch (Exception e) {
            System.out.println(e.getMessage());
            System.exit(1);
        }

        // exit the script
        if (result != null) {
            // Exits 0 only when the last result has no forced exit. A null result, meaning an
            // unreadable script file, exits 1.
            System.exit(result.isForceScriptExit() ? 1 : 0);
        } else {
            System.exit(1);
        }
    }

    /**
     * Initialize logging
     */
    private static void initLogging() {
        try {
            Logger.clearAppenders();
            Logger.addAppender(new FileAppender("runscript.log"));
            Logger.setLevel(Level.DEBUG);
        } catch (IOException ioe) {
            System.out.println("Failed to initialize: " + ioe.getMessage());
            System.exit(1);
        }
    }

    /**
     * Log out the given arguments, hiding any password
     * 
     * @param args    the arguments
     */
    private static void logArguments(String[] args) {
        if (args.length == 0)
            logger.debug("No args supplied");
        else {
            // Masks the third argument in the obsolete form, only with exactly three arguments. In
            // option form it masks an attached -pSECRET and the argument after a bare -p. Example:
            // -f s.txt -p pw logs args[3]=****.
            boolean obsoleteArgs = !args[0].trim().startsWith("-");
            for (int i = 0; i < args.length; i++) {
                String value = args[i];
                // the password is the third obsolete arg or follows -p
                if ((obsoleteArgs && args.length == 3 && i == 2)
                        || (!obsoleteArgs && (value.startsWith("-p") && value.length() > 2
                                || i > 0 && args[i - 1].equals("-p")))) {
                    value = "****";
                }
                logger.debug("args[" + i + "]=" + value);
            }
        }
    }

    /**
     * Print out the usage message
     */
    private static void printUsage() {
        System.out
                .println("[-h] [-c configfile] [-f scriptfile] [-u user] [-p password] [-v]");
        System.out.println("-f scriptfile   :  script to execute. ");
        System.out
                .println("-c configfile   :  config script to execute before main scriptfile. ");
        System.out.println("-h              :  display this help");
        System.out.println("-u user         :  set the user name");
        System.out.println("-p password     :  set the user password");
        System.out.println("-v              :  print version details");
    }
}
