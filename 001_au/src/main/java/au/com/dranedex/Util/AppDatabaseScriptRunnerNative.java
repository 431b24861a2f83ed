/*
 * Runs a SQL script through a database's own command line client and exits the JVM with status 0
 * on success or 1 on failure. main parses the options with Apache Commons CLI, resolves each extra
 * positional argument through ConfigurationValueResolver, and decrypts the password with Crypt. It
 * then builds an argument list for sqlplus, sqlcmd, mysql or psql according to the type option and
 * appends the extra arguments after it. runProcess starts that client, optionally under a given
 * directory that is also put in front of PATH. It echoes the client's merged output and reports
 * whether the client exited with zero.
 */
package au.com.dranedex.Util;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;

/**
 * Command line utility that runs a SQL script with the native command line
 * client of the database type (oracle, sqlserver, mysql, postgresql).
 */
public class AppDatabaseScriptRunnerNative {

    private static org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(AppDatabaseScriptRunnerNative.class);

    /**
     * Returns true only when the client exits with code zero. Errors starting or reading the
     * process propagate as exceptions, which main counts as failure. command starts with the bare
     * client name, and a non-null inputFile becomes the child's standard input.
     */
    private static boolean runProcess(String clientPath, List<String> command, File inputFile) throws Exception {

        boolean isWindows = System.getProperty("os.name").toLowerCase().startsWith("windows");

        if (logger.isDebugEnabled()) {
            Util_Logger.debug(logger, "Command: " + command.toString());
        }

        int exitCode = 0;
        // the client gets its arguments as a list, without a shell, and reads its input from the file
        List<String> commandLine = new ArrayList<>(command);
        // commandLine is the same list the builder holds, so replacing element 0 below still
        // changes the program that pb.start() launches.
        ProcessBuilder pb = new ProcessBuilder(commandLine);
        // Merging stderr into stdout lets the single Scanner loop drain all output, so neither
        // pipe can fill up unread and block the client.
        pb.redirectErrorStream(true);
        if (inputFile != null) {
            pb.redirectInput(inputFile);
        }
        if (!Util.isBlank(clientPath)) {
            // clientPath arrives from main already ending in a separator, so /opt/pg/bin/ plus
            // psql gives /opt/pg/bin/psql.
            commandLine.set(0, clientPath + commandLine.get(0));
            Map<String,String> environment = pb.environment();
            String currentPath = environment.get("PATH");
            // The client directory goes in front of any existing PATH, so programs there are found
            // first: C:\ora\bin\ and X give C:\ora\bin\;X on Windows, with ':' as the separator
            // elsewhere.
            String newPath = !Util.isBlank(currentPath)? clientPath + (isWindows?";":":") + currentPath:clientPath;
            environment.put("PATH", newPath);
        }
        Process process = pb.start();
        // Closing the child's stdin gives clients without an input file an immediate end of input;
        // with redirectInput set, this stream is a null stream and closing it has no effect.
        process.getOutputStream().close();
        Scanner s = new Scanner(process.getInputStream());
        // Output is read to end of stream before waitFor, so the child cannot stall on a full
        // output pipe while this thread waits.
        while (s.hasNextLine()) {
            String message = s.nextLine();
            System.out.println(message);
        }
        process.waitFor();
        return process.exitValue() == 0;
    }

    public static void main(String[] args) {

        Options options = new Options();

        options.addRequiredOption("u", "user", true, "The database user");
        options.addRequiredOption("p", "password", true, "The encrypted database password");
        options.addRequiredOption("d", "database", true, "The database to connect to");
        options.addRequiredOption("s", "script", true, "The SQL script to run");
        options.addOption("h", "host", true, "The database server host");
        options.addOption("o","port", true, "The database server port");
        options.addRequiredOption("t","type", true, "The database type (oracle,sqlserver,mysql,postgresql)");
        options.addOption("a", "path", true, "The path to the native command line client");

        CommandLineParser parser = new DefaultParser();
        CommandLine cmd = null;
        try {
            // The parser throws on a missing required option or an unknown flag; the message and
            // usage are then printed and the program exits before cmd is read.
            cmd = parser.parse( options, args);
        } catch (Exception e) {
            System.out.println(e.getMessage());
            HelpFormatter formatter = new HelpFormatter();
            formatter.printHelp("AppDatabaseScriptRunnerNative", options);
            System.exit(1);
        }

        String dbUser = cmd.getOptionValue("user");
        String dbPassword = cmd.getOptionValue("password");
        String dbDatabase = cmd.getOptionValue("database");
        String scriptFile = cmd.getOptionValue("script");
        String dbHost = cmd.getOptionValue("host", "");
        String dbPort = cmd.getOptionValue("port");
        String dbType = cmd.getOptionValue("type");
        String clientPath = cmd.getOptionValue("path", "");
        // Positional arguments left after the options are later passed to the client after its own
        // arguments.
        List<String> parameterList = cmd.getArgList();

        Util_Logger.info(logger, "Starting AppDatabaseScriptRunnerNative with script " + scriptFile);

        Crypt crypt = Crypt.getInstance();

        ConfigurationValueResolver valueResolver = new ConfigurationValueResolver();

        if (parameterList != null) {
            List<String> newParameterList = new ArrayList<>();
            for (String parameter : parameterList) {
                newParameterList.add(valueResolver.resolveValue(parameter, false));
            }
            parameterList = newParameterList;
        }

        try {
            // The password option holds an encrypted value; it is replaced by Crypt's decrypted
            // result before any command is built, and a failure ends the run with status 1.
            dbPassword = crypt.decrypt(dbPassword);
        } catch (Exception e) {
            Util_Logger.errorNoRaise(logger, "Error decrypting database password : " + e.getMessage(), e);
            System.exit(1);
        }

        final boolean isWindows = System.getProperty("os.name").toLowerCase().startsWith("windows");
        // A trailing separator is added so runProcess can join directory and client name by plain
        // concatenation.
        if (!Util.isBlank(clientPath)) {
            if (isWindows) {
                if (!clientPath.endsWith("\\")) {
                    clientPath += "\\";
                }
            } else {
                if (!clientPath.endsWith("/")) {
                    clientPath += "/";
                }
            }
        }

        List<String> commandParam = new ArrayList<>();
        File inputFile = null;

        String defaultPort;

        String command;

        // The type is trimmed and lower-cased first, so " MySQL " selects the mysql case; any
        // other value logs an error and exits with 1.
        switch (dbType.trim().toLowerCase()) {
            case "oracle":
                command = "sqlplus";
                defaultPort = "1521";
                dbPort = Util.isBlank(dbPort, defaultPort);

                // sqlplus exits at the end of its input, which is closed
                commandParam.add(command);
                // -L makes sqlplus try to log on only once instead of prompting again after a
                // failed logon.
                commandParam.add("-L");
                if (Util.isBlank(dbHost)) {
                    // Without a host the connect string is user/password@database; with one it is
                    // user/password@host:port/database, e.g. app/pw@db1:1521/ORCL.
                    commandParam.add(dbUser + "/" + dbPassword + "@" + dbDatabase);
                } else {
                    commandParam.add(dbUser + "/" + dbPassword + "@" + dbHost + ":" + dbPort +
                            "/" + dbDatabase);
                }
                // The @ prefix makes sqlplus run the named script file.
                commandParam.add("@" + scriptFile);
                break;
            case "sqlserver":
                command = "sqlcmd";
                defaultPort = "1433";
                dbPort = Util.isBlank(dbPort, defaultPort);

                commandParam.add(command);
                commandParam.add("-U");
                commandParam.add(dbUser);
                commandParam.add("-P");
                commandParam.add(dbPassword);
                if (!Util.isBlank(dbHost)) {
                    commandParam.add("-S");
                    // sqlcmd takes server and port joined by a comma, e.g. db1,1433; without a
                    // host no -S is passed.
                    commandParam.add(dbHost + "," + dbPort);
                }
                commandParam.add("-d");
                commandParam.add(dbDatabase);
                // -b makes sqlcmd end with a non-zero exit code on an SQL error, which runProcess
                // reports as failure; -e echoes the input statements.
                commandParam.add("-b");
                commandParam.add("-e");
                commandParam.add("-i");
                commandParam.add(scriptFile);
                break;
            case "mysql":
                command = "mysql";
                defaultPort = "3306";
                dbPort = Util.isBlank(dbPort, defaultPort);

                commandParam.add(command);
                commandParam.add("-u");
                commandParam.add(dbUser);
                commandParam.add("--password=" + dbPassword);
                if (!Util.isBlank(dbHost)) {
                    commandParam.add("--host=" + dbHost);
                }
                commandParam.add("--port=" + dbPort);
                commandParam.add("--database=" + dbDatabase);
                commandParam.add("--silent");
                // mysql gets the script on standard input, so the file is handed to runProcess for
                // redirection instead of being named in the arguments.
                inputFile = new File(scriptFile);
                break;
            case "postgresql":
                command = "psql";
                defaultPort = "5432";
                dbPort = Util.isBlank(dbPort, defaultPort);

                commandParam.add(command);
                commandParam.add("-v");
                // ON_ERROR_STOP=1 makes psql stop at the first failing statement and exit with a
                // non-zero code.
                commandParam.add("ON_ERROR_STOP=1");
                commandParam.add("-f");
                commandParam.add(scriptFile);
                // URLEncoder turns spaces into +, and the replace changes them to %20 as URIs
                // expect, so "a b" becomes a%20b; a literal + was already encoded as %2B and is
                // untouched.
                commandParam.add("postgresql://" + URLEncoder.encode(dbUser, StandardCharsets.UTF_8).replace("+", "%20") + ":" +
                        URLEncoder.encode(dbPassword, StandardCharsets.UTF_8).replace("+", "%20") +
                        "@" + dbHost + ":" + dbPort + "/" + dbDatabase);
                break;
            default:
                Util_Logger.errorNoRaise(logger, "Unsupported database type [" + dbType + "]. Supported types are " +
                        "(oracle,sqlserver,mysql,postgresql)");
                System.exit(1);
                break;
        }

        if (parameterList != null) {
            commandParam.addAll(parameterList);
        }

        int exitCode = 0;
        boolean ready;

        try {
            // Any exception from starting or reading the client counts as a failed run.
            ready = runProcess(clientPath, commandParam, inputFile);
        } catch (Exception t) {
            ready = false;
        }

        // The process exit status mirrors the client's result: 0 after a zero exit, otherwise 1.
        if (ready) {
            Util_Logger.info(logger, "Successfully completed script " + scriptFile);
            System.exit(0);
        } else {
            Util_Logger.errorNoRaise(logger, "Detected error running script " + scriptFile);
            System.exit(1);
        }

    }


}
