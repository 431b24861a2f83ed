package au.com.dranedex.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs a script of SQL statements over a JDBC connection.<p>
 * By default each statement ends with a ';' at the end of a line. When a full line delimiter (such as "/" or "GO") is set,
 * a line holding only that delimiter ends a command instead, and the text before it is sent as one batch, so that
 * procedural blocks may contain ';'. Lines starting with "--" are comments and skipped.
 */
public class DbScriptRunner
{
	private static Logger logger = LoggerFactory.getLogger(DbScriptRunner.class);

	private Connection itsConnection;
	private boolean itsAutoCommit;
	private boolean itsStopOnError;
	private String itsFullLineDelimiter;
	private boolean itsIgnorePKViolations;
	private ConfigurationValueResolver itsVariableResolver;
	private boolean itsDebug;

	/**
	 * @param connection the connection to run the script on
	 * @param autoCommit whether each statement is committed as it runs, else the script is committed at the end
	 * @param stopOnError whether an error ends the script (rolling back uncommitted work), else it is logged and the script continues
	 */
	public DbScriptRunner(Connection connection, boolean autoCommit, boolean stopOnError)
	{
		itsConnection = connection;
		itsAutoCommit = autoCommit;
		itsStopOnError = stopOnError;
	}

	/**
	 * @param delimiter the full line delimiter; ";" keeps the default of a ';' at the end of a line
	 */
	public void setFullLineDelimiter(String delimiter)
	{
		itsFullLineDelimiter = ";".equals(Util.noNull(delimiter).trim()) ? null : delimiter;
	}

	public void setIgnorePKViolations(boolean ignore)
	{
		itsIgnorePKViolations = ignore;
	}

	/**
	 * @param resolver resolves variables such as ${name} in each command before it runs, may be null
	 */
	public void setVariableResolver(ConfigurationValueResolver resolver)
	{
		itsVariableResolver = resolver;
	}

	public void setDebug(boolean debug)
	{
		itsDebug = debug;
	}

	public void setAutoCommit(boolean autoCommit)
	{
		itsAutoCommit = autoCommit;
	}

	/**
	 * Runs every command of the script, then commits unless in auto commit mode
	 *
	 * @param reader the script
	 * @throws IOException when the script cannot be read
	 * @throws SQLException when a command fails and the runner stops on error
	 */
	public void runScript(Reader reader) throws IOException, SQLException
	{
		boolean origAutoCommit = itsConnection.getAutoCommit();
		itsConnection.setAutoCommit(itsAutoCommit);
		try
		{
			BufferedReader in = new BufferedReader(reader);
			StringBuilder command = new StringBuilder();
			String line;
			while ((line = in.readLine()) != null)
			{
				String trimmed = line.trim();
				if (trimmed.startsWith("--") || (trimmed.isEmpty() && command.length() == 0))
					continue;
				if (itsFullLineDelimiter != null ? trimmed.equalsIgnoreCase(itsFullLineDelimiter.trim()) : trimmed.endsWith(";"))
				{
					if (itsFullLineDelimiter == null)
						command.append(trimmed, 0, trimmed.length() - 1);
					execute(command.toString());
					command.setLength(0);
				}
				else
					command.append(line).append('\n');
			}
			execute(command.toString());
			if (!itsAutoCommit)
				itsConnection.commit();
		}
		catch (SQLException | IOException | RuntimeException e)
		{
			if (!itsAutoCommit)
				itsConnection.rollback();
			throw e;
		}
		finally
		{
			itsConnection.setAutoCommit(origAutoCommit);
		}
	}

	/**
	 * Runs one command, ignoring a primary key violation when asked to
	 */
	private void execute(String command) throws SQLException
	{
		if (command.trim().isEmpty())
			return;
		if (itsVariableResolver != null)
			command = itsVariableResolver.resolveValue(command, false);
		if (itsDebug)
			Util_Logger.info(logger, "Executing: " + command);
		// Without auto commit a failed statement may abort the transaction (PostgreSQL), so going on needs a savepoint (released by the commit)
		Savepoint savepoint = (itsIgnorePKViolations || !itsStopOnError) && !itsAutoCommit ? itsConnection.setSavepoint() : null;
		try (Statement stmt = itsConnection.createStatement())
		{
			stmt.execute(command);
			if (itsDebug)
				Util_Logger.info(logger, "Rows affected: " + stmt.getUpdateCount());
		}
		catch (SQLException e)
		{
			boolean ignore = itsIgnorePKViolations && isPKViolation(e);
			if (!ignore && itsStopOnError)
				throw e;
			if (savepoint != null)
				itsConnection.rollback(savepoint);
			if (ignore)
				Util_Logger.warning(logger, "Ignored primary key violation: " + e.getMessage());
			else
				Util_Logger.errorNoRaise(logger, "Error executing [" + command + "]: " + e.getMessage(), e);
		}
	}

	/**
	 * A unique key violation is SQLState 23505 (PostgreSQL), or class 23 with the vendor code for a duplicate key:
	 * 1 (Oracle ORA-00001), 1062 (MySQL/MariaDB), 2601/2627 (SQL Server, SAP ASE)
	 */
	private static boolean isPKViolation(SQLException e)
	{
		String state = Util.noNull(e.getSQLState());
		int code = e.getErrorCode();
		return state.equals("23505") || (state.startsWith("23") && (code == 1 || code == 1062 || code == 2601 || code == 2627));
	}
}
