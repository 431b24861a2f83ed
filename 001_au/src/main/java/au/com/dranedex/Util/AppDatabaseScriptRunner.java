/*
 * Command line entry point that decrypts a database password, connects over JDBC and runs a SQL
 * script through DbManager.runScript. Options are parsed first. An optional properties file then
 * supplies variables; when it yields any entries, an anonymous ConfigurationValueResolver
 * substitutes them into the URL, user, password and check query, and is also handed to runScript.
 * Any failure in parsing, loading variables, decrypting or running the script exits the JVM with
 * status 1.
 */
package au.com.dranedex.Util;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;

/**
 * Command line utility that runs a SQL script over a JDBC connection.
 * The script is skipped when the optional check query returns rows.
 */
public class AppDatabaseScriptRunner {

    private static org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(AppDatabaseScriptRunner.class);

    public static void main(String[] args) {

        Options options = new Options();

        // Required options make parsing fail if any is absent, which leads to the usage text and
        // exit status 1.
        options.addRequiredOption("u", "user", true, "The database user");
        options.addRequiredOption("p", "password", true, "The encrypted database password");
        options.addRequiredOption("c", "connection", true, "The JDBC connection URL");
        options.addRequiredOption("s", "script", true, "The SQL script to run");
        options.addRequiredOption("t","terminator", true, "The terminator for a statement in the script");
        options.addOption("v", "variables", true, "The file containing variables to merge into the query");
        options.addOption("i", "ignore-pk-violations", false, "Flag set to ignore primary key violations");
        options.addOption("d","debug", false, "Flag set to debug mode");
        options.addOption("n", "not-exists", true, "The database SQL check query. If the query returns no rows, the script is run");
        // Unlike the other flags, autocommit takes a value, so it can explicitly request either
        // mode.
        options.addOption("a", "autocommit", true, "Flag set to autocommit mode");

        CommandLineParser parser = new DefaultParser();
        CommandLine cmd = null;
        try {
            cmd = parser.parse( options, args);
        } catch (Exception e) {
            System.out.println(e.getMessage());
            HelpFormatter formatter = new HelpFormatter();
            formatter.printHelp("AppDatabaseScriptRunner", options);
            System.exit(1);
        }

        // cmd is non-null from here, because a parse failure already exited.
        String dbUser = cmd.getOptionValue("user");
        String dbPassword = cmd.getOptionValue("password");
        String connectionUrl = cmd.getOptionValue("connection");
        String scriptFile = cmd.getOptionValue("script", null);
        String terminator = cmd.getOptionValue("terminator", null);
        String variablesFile = cmd.getOptionValue("variables", null);
        boolean ignorePkViolations = cmd.hasOption("ignore-pk-violations");
        boolean debug = cmd.hasOption("debug");
        // Null means the mode was not given, so the choice is left to DbManager.runScript.
        Boolean autocommit = null;
        if (cmd.hasOption("autocommit")) {
            // Any value other than "true" (case-insensitive) gives false; for example "-a yes"
            // turns autocommit off.
            String value = cmd.getOptionValue("autocommit", "false");
            autocommit = value.equalsIgnoreCase("true");
        }
        String notExists = cmd.getOptionValue("not-exists", null);

        Util_Logger.info(logger, "Starting AppDatabaseScriptRunner with script " + scriptFile);

        Crypt crypt = Crypt.getInstance();

        Properties variables = new XProperties();
        try {
            // Without a variables file the set stays empty and no resolver is created.
            if (!Util.isBlank(variablesFile)) {
                try (FileInputStream fileInputStream = new FileInputStream(new File(variablesFile))) {
                    variables.load(fileInputStream);
                }
            }
        } catch (Exception e) {
            Util_Logger.errorNoRaise(logger, "Error preparing variables : " + e.getMessage(), e);
            System.exit(1);
        }

        ConfigurationValueResolver valueResolver = null;

        // A file with no entries behaves like no file: valueResolver stays null and no
        // substitution happens anywhere.
        if (!variables.isEmpty()) {
            valueResolver = new ConfigurationValueResolver() {
                @Override
                public String resolveExternalVariable(String name, int appId) {
                    return variables.getProperty(name);
                }
            };
            // Resolution runs before decryption, so a variable may supply the encrypted password,
            // which is then decrypted.
            connectionUrl = valueResolver.resolveValue(connectionUrl, false);
            dbUser = valueResolver.resolveValue(dbUser, false);
            dbPassword = valueResolver.resolveValue(dbPassword, false);
        }

        try {
            dbPassword = crypt.decrypt(dbPassword);
        } catch (Exception e) {
            Util_Logger.errorNoRaise(logger, "Error decrypting database password : " + e.getMessage(), e);
            System.exit(1);
        }

        // The password is kept out of this log line.
        Util_Logger.info(logger, "Connecting to " + connectionUrl + " with user " + dbUser);

        // Try-with-resources closes the connection on both success and failure.
        try (Connection dbConnection = DriverManager.getConnection(connectionUrl, dbUser, dbPassword)) {

            // Check if we need to execute the script
            boolean executeScript = true;
            if (!Util.isBlank(notExists)) {
                // Only text that starts with "select " after trimming and lowercasing is executed.
                // "  SELECT 1 FROM t" passes, while "WITH x AS ..." is only warned about, and the
                // script then runs.
                if (notExists.trim().toLowerCase().startsWith("select ")) {
                    String query = notExists;
                    if (valueResolver != null) {
                        // In debug mode the query is printed before and after resolution, so
                        // substitutions can be checked.
                        if (debug) System.out.println(query);
                        query = valueResolver.resolveValue(notExists, false);
                        if (debug) System.out.println(query);
                    }
                    try (Statement statement = dbConnection.createStatement();
                         ResultSet rows = statement.executeQuery(query)) {
                        // One row is enough to skip the script; the row contents are not read.
                        if (rows.next()) {
                            executeScript = false;
                        }
                    }
                } else {
                    Util_Logger.warning(logger, "Invalid check query '" + notExists +
                            "'. Only select statements are supported");
                }
            }

            if (executeScript) {
                Util_Logger.info(logger, "Running database script " + scriptFile);
                DbManager.runScript(dbConnection, scriptFile, terminator, autocommit, ignorePkViolations, valueResolver, debug);
                Util_Logger.info(logger, "Successfully run database script " + scriptFile);
            } else {
                Util_Logger.info(logger, "Detected check query returned rows, skipping database script");
            }

        } catch (Exception t) {
            Util_Logger.errorNoRaise(logger, "Error running database script " + scriptFile + " : " + t.getMessage(), t);
            System.exit(1);
        }

    }


}
