/*
 * Runs an interactive command shell over a ScriptEngine that holds the connection and session
 * state. main sets up file logging and parses the command line: an optional leading
 * [user@]host[:port] followed by flags. It stores the credentials, host, port and protocol in the
 * engine, both as settings and as script variables. It may then run a configuration script and
 * open a connection. runShell then reads one line at a time from standard input, hands each line
 * to the engine and prints the result, until input ends or a result forces exit. The engine is
 * quit when the loop stops.
 */
package com.enterprisedt.net.ftp.script;

import com.enterprisedt.net.ftp.Protocol;
import com.enterprisedt.util.debug.FileAppender;
import com.enterprisedt.util.debug.Level;
import com.enterprisedt.util.debug.Logger;
import com.enterprisedt.util.getopt.GetOpt;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;

/**
 * FTP shell. For usage run it with the -h flag.
 * 
 */
public class FTPShell {

    
    /**
     * Logger for the shell
     */
    private static Logger log = Logger.getLogger("FTPShell");
    
       
    /**
     * @param args command-line components
     */
    public static void main(String[] args) {
        
        // Initialize logging
        initLogging();
        
        // log the command-line arguments
        logArguments(args);
        
        // create the script engine used to hold state
        ScriptEngine engine = null;
        // Any Throwable from engine creation ends the process with status 1 before the command
        // line is parsed.
        try {
            engine = new ScriptEngine();           
            engine.setDebug(false);
            engine.setEchoCommand(false);
        }
        catch (Throwable ex) {
            System.out.println("Failed to initialize: " + ex.getMessage());
            System.exit(1);
        }
        
        // process command-line arguments
        String user = null;
        String password = null;
        String host = null;
        int port = 0;
        String configFile = null;
        boolean connect = true;
        boolean help = false;
        Protocol protocol = Protocol.FTP;
        String errmsg = "";
        boolean error = false;
        boolean version = false;
        
        // i is the index where flag parsing starts: 0, or 1 when the first argument is a host
        // spec.
        int i = 0;
        if (args.length > 0) {
            // initial non-flag argument is user@host[:port]
            if (!args[0].trim().startsWith("-")) {
                host = args[0].trim();
                i++;
                
                // get user first, e.g. user@host. Allow host with no credentials
                // to be specified - open will then try to get them
                int pos = -1;
                // The '@' must come after position 0 to count, so '@h' keeps the whole string as
                // the host. When there are several '@', the first one splits the user from the
                // host.
                if ((pos = host.indexOf('@')) > 0) {
                    user = host.substring(0, pos);
                    host = host.substring(pos+1);
                }
                
                // get port if present
                if ((pos = host.indexOf(':')) > 0) {
                    String s = host;
                    host = s.substring(0, pos);
                    try {
                        port = Integer.parseInt(s.substring(pos+1));
                    }
                    catch (NumberFormatException ex) {
                        errmsg = "Could not determine port number: '" + args[0] + "'. ";
                        error = true;
                    }
                }
            }
            
            // Flag parsing starts at i, which skips a host spec. Letters followed by ':' in the
            // option string take a value.
            GetOpt opt = new GetOpt("FTPShell", args, i , "c:nhp:o:y:e:v");
            int ind = 0;
            // getopt returns -1 when the flags run out. Any returned letter without a case below
            // sets the error flag.
            while ((ind=opt.getopt()) != -1) {
                switch (ind) {
                    case 'c':
                        configFile = opt.getOptArg();
                        break;
                    case 'n':
                        connect = false;
                        break;
                    case 'h':
                        help = true;
                        break;
                    case 'p':
                        password = opt.getOptArg();
                        break;
                    case 'v':
                        version = true;
                        break;
                    case 'o':
                        // The protocol name is lower-cased first, so '-o SFTP' is accepted, while
                        // the original text is kept for the error message.
                        String protStr = opt.getOptArg().toLowerCase();
                        if (protStr.equals("ftp")) {
                            protocol = Protocol.FTP;
                        }
                        else if (protStr.equals("ftps")) {
                            protocol = Protocol.FTPS_EXPLICIT;
                        }
                        else if (protStr.equals("ftpsi")) {
                            protocol = Protocol.FTPS_IMPLICIT;
                        }
                        else if (protStr.equals("sftp")) {
                            protocol = Protocol.SFTP;                          
                        }
                        else {
                            errmsg = "Unknown protocol '" + opt.getOptArg() + "'";
                            error = true;
                        }
                        break;
                    default:
                        error = true;
                }
            }
            // Parser messages are appended to whatever message was set above, so they print
            // together when the shell exits on error.
            errmsg += opt.getErrorMessages();
        }
        
        // if printing version, then print and quit
        if (version) {
            // Version is checked first: -v prints and exits with status 0 even if other arguments
            // were bad.
            System.out.println(VersionCommand.versionMessage());
            System.exit(0);
        }
        
        // check argument validity
        if (error) {
            System.out.println(errmsg);
            System.exit(1);
        }
        
        // if help flag, print help and exit regardless of 
        // other arguments
        if (help) {
            printUsage();
            System.exit(0);
        }
        
        // setup input streams
        BufferedReader in = null;
        PrintStream out = System.out;        
        in = new BufferedReader(new InputStreamReader(System.in));
        
        // set credentials in engine
        if (user != null) {
            engine.setUser(user);  
            engine.setVariable("user", user);
        }
        if (password != null) {
            engine.setPassword(password); 
            engine.setVariable("password", SetCommand.PASSWORD_MASK);
        }
        if (host != null) {
            engine.setRemoteHost(host); 
            engine.setVariable("host", host);
        }
        // A port of 0 means none was given, which leaves the engine's own port setting untouched.
        if (port > 0) {
            engine.setPort(port);
            engine.setVariable("port", Integer.toString(port));
        }
        // The protocol is always set here, defaulting to plain FTP, so promptFor and the auth and
        // ccc checks have a value to compare.
        engine.setProtocol(protocol);
        engine.setVariable("protocol", protocol.getProtocolAbbrev());
        
        // run the configuration file (which may contain a connection)
        if (configFile != null) {
            System.out.println("Processing configuration file: " + configFile);
            // The configuration script runs after the command-line values are stored in the
            // engine, so its commands see them.
            engine.executeScript(configFile, false);
        }
        
        // if we have credentials, get connected
        if ((engine.canConnect() || (user != null && password != null && host != null)) &&
            connect) 
        {
            // skip this step if we are already connected, e.g. through a configuration 
            // script. This prevents printing an error message when the open cmd is run.
            if (engine.getFtp() == null || !engine.getFtp().connected()) {
                // This is reached only when connection details exist, -n was not given and no
                // connected client exists yet. The result is printed the same way runShell prints
                // one, and a result that forces exit ends the process with status -1.
                CommandResult result = engine.runCommand("open");
                if (result != null) {
                    if (engine.isDebug()) {
                        String serverLog = result.getServerMessageLog();
                        if (serverLog != null && serverLog.length() > 0)  {
                            System.out.println(serverLog);
                        }
                    }
                    String output = result.getShellOutput();
                    if (output != null)
                        System.out.println(output);
                    if (result.forceShellExit())
                        System.exit(-1);
                }     
            }
            else {
                // A configuration script has already connected, so only a notice is printed
                // instead of running open again.
                System.out.println("Opened connection to " + engine.getRemoteHost());
            }
        }
        else {
            // This is also printed when -n was given, even if credentials were supplied.
            System.out.println("Not connected");
        }
        
        try {
            runShell(engine, in, out);
        }
        catch (IOException ex) {
            out.println("Failed to read command: " + ex.getMessage());
        }
        finally {
            // quit runs whether the loop ended by end of input, by a forced exit, or through a
            // read error.
            engine.quit();
        }
    }


    /**
     * Run the shell, blocking until the quit command is entered.
     * @param engine script engine
     * @param in input stream
     * @param out output stream
     * @throws IOException thrown if io error occurs reading command
     */
    public static void runShell(ScriptEngine engine, BufferedReader in, PrintStream out) 
        throws IOException 
    {
            
        // Each pass prints a prompt for the current protocol, which auth can change, and then
        // reads one line. The loop stops at end of input, when readLine returns null.
        while (true) { 
            out.print(promptFor(engine));
            String command = in.readLine();
            if (command == null)
                break;
            command = command.trim();
            
            // ignore blanks
            if (command.length() == 0)
                continue;
            
            // run command
            CommandResult result = engine.runCommand(command.trim());
            // A null result is skipped with no output at all.
            if (result == null) // skip
                continue;
            
            // Debug output comes before the command's own output: the echoed command (only if
            // echoing is on) and then any non-empty server log.
            if (engine.isDebug()) {
                // print the command itself
                if (engine.isEchoCommand()) {
                    out.println(command);
                }
                // add any client logs
                String serverLog = result.getServerMessageLog();
                if (serverLog != null && serverLog.length() > 0)  {
                    out.println(serverLog);
                }
            }
            String output = result.getShellOutput();
            if (output != null)
                out.println(output);
            // The loop ends only at end of input or on a result that forces exit. Read errors
            // propagate to the caller.
            if (result.forceShellExit())
                break;
        }
    }
    

    /**
     * Initialize logging.
     *
     */
    private static void initLogging() {        
        // Existing appenders are removed first, so logging goes only to the file, at DEBUG level.
        // If the file cannot be opened, the process exits with status 1.
        try { 
            // Redirect logging to a file
            Logger.clearAppenders();
            Logger.addAppender(new FileAppender("uniftp.log"));
            Logger.setLevel(Level.DEBUG);
        }
        catch (IOException ex) {
            System.out.println("Failed to initialize: " + ex.getMessage());
            System.exit(1);
        }
    }
    
    /**
     * Log the command line arguments, hiding any password.
     * @param args 
     */
    private static void logArguments(String[] args) {
        
        if (args.length == 0) {
            log.debug("No args supplied");
        }
        else {
            for (int i=0; i<args.length; i++) {
                String arg = args[i];
                // This masks the value after a separate '-p', and the joined form such as
                // '-pvalue'. For example, args {'h', '-p', 'x'} logs args[2]=********, while the
                // bare '-p' itself is logged as is.
                if ((i > 0 && "-p".equals(args[i-1])) || (arg.startsWith("-p") && arg.length() > 2)) {
                    arg = "********";
                }
                log.debug("args[" + i + "]=" + arg);
            }
        }
    }

    
    /**
     * Determine the prompt to display based on the 
     * protocol
     * @param engine script engine
     * @return prompt string
     */
    private static String promptFor(ScriptEngine engine) {
        // SFTP gets its own prompt, both FTPS forms share one prompt, and any other protocol shows
        // the plain FTP prompt.
        if (engine.getProtocol().equals(Protocol.SFTP)) {
            return "sftp> ";
        }
        else if (engine.getProtocol().equals(Protocol.FTPS_EXPLICIT) ||
                engine.getProtocol().equals(Protocol.FTPS_IMPLICIT)) {
            return "ftps> ";            
        }
        else {
            return "ftp> ";
        }
    }
    
    /**
     * Print the usage message.
     */
    private static void printUsage() {
        System.out.println("[user@]host[:port] [-c configfile] [-n] [-h] [-p password] [-o protocol] [-v]");
        System.out.println("-c configfile   :  configuration script to run before connecting. ");
        System.out.println("                   Any commands may be used, including open.");
        System.out.println("-n              :  do not connect to the server (default is to connect ");
        System.out.println("                   if credentials and host supplied)");
        System.out.println("-h              :  display this help");
        System.out.println("-p password     :  set the user password");
        System.out.println("-o protocol     :  set the protocol: ftp|ftps|ftpsi|sftp");
        System.out.println("                       ftp   - standard FTP (the default)");
        System.out.println("                       ftps  - FTP over SSL (explicit)");
        System.out.println("                       ftpsi - FTP over SSL (implicit)");
        System.out.println("                       sftp  - FTP over SSH");
        System.out.println("-v              :  print version details");
    }
}
