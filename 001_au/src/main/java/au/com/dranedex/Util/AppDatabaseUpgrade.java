/*
 * Runs one upgrade step against the application database. It parses options, loads optional
 * variables, takes a connection from DbManager, checks whether the step is needed, and runs the
 * script through DbManager.runScript. The check is either a select query, where the step runs when
 * no rows return, or a TABLE or TABLE.COLUMN name, where it runs when that object is missing. With
 * no script, only the check result is returned. Errors trigger a rollback attempt and are logged,
 * and the connection goes back to DbManager.freeDbConnection in every case.
 */
package au.com.dranedex.Util;

import java.io.File;
import java.io.FileInputStream;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.OptionGroup;
import org.apache.commons.cli.Options;

public abstract class AppDatabaseUpgrade {

    private static org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(AppDatabaseUpgrade.class);

    /**
     * Returns true when the script ran or, with no script, when the check says the step is needed;
     * otherwise false.
     */
    public static boolean processUpgrade(String[] args) throws Exception {

        boolean ret = false;

        Options ddlOptions = new Options();

        ddlOptions.addOption("s", "script", true, "The SQL script to run");
        ddlOptions.addOption("d", "ddl", false, "Flag to indicate whether this script is DDL");
        ddlOptions.addOption("m", "dml", false, "Flag to indicate whether this script is DML");
        ddlOptions.addOption("n", "not-exists", true, "The database structure check, either TABLE or TABLE.COLUMN. If not detected the script is run");
        ddlOptions.addOption("t","terminator", true, "The terminator for a statement in the script");
        ddlOptions.addOption("i", "ignore-pk-violations", false, "Flag set to ignore primary key violations");
        ddlOptions.addOption("v", "variables", true, "The file containing variables to merge into the query");
        ddlOptions.addOption("a", "autocommit", true, "Flag set to autocommit mode");

        // The required group makes --ddl and --dml mutually exclusive with one mandatory; giving
        // both or neither fails parsing.
        OptionGroup group = new OptionGroup();
        group.setRequired(true);
        group.addOption(ddlOptions.getOption("ddl"));
        group.addOption(ddlOptions.getOption("dml"));
        ddlOptions.addOptionGroup(group);

        CommandLineParser parser = new DefaultParser();
        CommandLine cmd = null;
        try {
            cmd = parser.parse( ddlOptions, args);
        } catch (Exception e) {
            System.out.println(e.getMessage());
            HelpFormatter formatter = new HelpFormatter();
            formatter.printHelp("AppPdrLoaderDatabaseUpgrade", ddlOptions);
            System.exit(1);
        }

        DbHandler dbHandler = DbManager.getDbHandler();
        String scriptFile = cmd.getOptionValue("script", null);
        String queryCheck = cmd.getOptionValue("not-exists", null);
        boolean isDdl = cmd.hasOption("ddl");
        boolean isDml = cmd.hasOption("dml");
        // Without -t, the terminator comes from the active DbHandler's script delimiter.
        String terminator = cmd.getOptionValue("terminator", dbHandler.getScriptDelimiter());
        String variablesFile = cmd.getOptionValue("variables", null);
        boolean ignorePkViolations = cmd.hasOption("ignore-pk-violations");
        Boolean autocommit = null;
        // Any value other than "true" (case-insensitive) gives false; without the option it stays
        // null.
        if (cmd.hasOption("autocommit")) {
            String value = cmd.getOptionValue("autocommit", "false");
            autocommit = value.equalsIgnoreCase("true");
        }

        Properties variables = new XProperties();
        try {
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

        // The resolver is built only when variables were loaded. It applies to the check query and
        // is passed to runScript, but not to the connection, which comes from DbManager.
        if (!variables.isEmpty()) {
            valueResolver = new ConfigurationValueResolver() {
                @Override
                public String resolveExternalVariable(String name, int appId) {
                    return variables.getProperty(name);
                }
            };
        }

        java.sql.Connection dbConnection = null;

        try {
            dbConnection = DbManager.getDbConnection();

            boolean shouldUpgrade = true;

            // A DDL step must name a check, so it cannot run twice; a DML step may run unchecked.
            if (Util.isBlank(queryCheck) && isDdl) {
                throw new Exception("Missing check parameter for DDL operation");
            }

            if (isDdl) {
                // DDL runs under autocommit, while DML is committed explicitly after the script.
                dbConnection.setAutoCommit(true);
            }

            // The comparison below runs only when queryCheck is non-blank, where negate is false.
            // There the step runs exactly when the table or column does not exist.
            boolean negate = Util.isBlank(queryCheck);

            if (!Util.isBlank(queryCheck)) {
                // Only text beginning with "select " after trimming and lowercasing is run as a
                // query; anything else is read as a name.
                if (queryCheck.trim().toLowerCase().startsWith("select ")) {
                    String query = valueResolver != null ? valueResolver.resolveValue(queryCheck, false) : queryCheck;
                    try (Statement statement = dbConnection.createStatement();
                         ResultSet rows = statement.executeQuery(query)) {
                        if (rows.next()) {
                            shouldUpgrade = false;
                        }
                    }
                } else {
                    // "ORDERS" gives a table check and "ORDERS.STATUS" a column check. Only the
                    // first two parts are used, with a null schema.
                    String[] arr = Util.getColumns(queryCheck, '.');
                    if (arr.length == 1) {
                        shouldUpgrade = dbHandler.checkTableExists(dbConnection, null, arr[0]) == negate;
                    } else {
                        shouldUpgrade = dbHandler.checkColumnExists(dbConnection, null, arr[0], arr[1]) == negate;
                    }
                }
            }

                    // With no script the method only reports the check. For DML without a check
                    // this is true; the finally block still frees the connection.
                    if (Util.isBlank(scriptFile)) {
                ret = shouldUpgrade;
                Util_Logger.info(logger, "Completed check for '" + queryCheck + "', result : " + ret);
                return ret;
            }

            if (shouldUpgrade) {
                Util_Logger.info(logger, "Commencing database upgrade using script " + scriptFile);
                DbManager.runScript(dbConnection, scriptFile, terminator, autocommit, ignorePkViolations, valueResolver, false);
                // DML changes are committed only after the whole script succeeds, so a failure
                // midway can be rolled back below.
                if (isDml) {
                    dbConnection.commit();
                }
                ret = true;
                Util_Logger.info(logger, "Successfully upgraded database using script " + scriptFile);
            } else {
                Util_Logger.info(logger, "Detected check '" + queryCheck + "' did not pass, skipping database upgrade script");
            }

        } catch (Exception t) {
            try {
                // Errors from the rollback are swallowed so that the original failure is what gets
                // logged.
                dbConnection.rollback();
            } catch (Exception ignore) {}
            Util_Logger.error(logger, "Error upgrading database using script " + scriptFile + " : " + t.getMessage(), t);
        } finally {
            DbManager.freeDbConnection(dbConnection);
        }

        return ret;
    }

}
