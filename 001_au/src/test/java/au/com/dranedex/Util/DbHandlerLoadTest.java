/*
 * Builds a DbConnectionPool from a DatabaseConfig whose DbHandler is a fully qualified class name
 * and checks that the pool hands back that class. It then checks the Oracle script delimiter and
 * the TOP-style row-limited SQL of the SQL Server and SAP HANA handlers.
 */
package au.com.dranedex.Util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/**
 * The handlers of database servers that can't run here load through the connection pool as db_handler names them
 */
class DbHandlerLoadTest
{
	private static DbHandler load(String name) throws Exception
	{
		DatabaseConfig config = new DatabaseConfig();
		config.DbHandler = "au.com.dranedex.Util." + name;
		DbHandler handler = new DbConnectionPool(config, "loadTest", "1.0").getDbHandler();
		// getSimpleName drops the package prefix added above, so it must equal the bare name
		// passed in.
		assertEquals(name, handler.getClass().getSimpleName());
		return handler;
	}

	@Test
	void loadsHandlersAndLimitsRows() throws Exception
	{
		assertEquals("/", load("DbHandlerOracle").getScriptDelimiter());
		assertEquals("/", load("DbHandlerOracle11g").getScriptDelimiter());
		assertEquals("SELECT TOP 5 nmi from meter ORDER BY nmi", load("DbHandlerSqlServer").getSqlRowLimited("nmi from meter", "nmi", 5));
		assertEquals("SELECT TOP 5 nmi from meter ORDER BY nmi", load("DbHandlerSqlServerAzure").getSqlRowLimited("nmi from meter", "nmi", 5));
		assertEquals("SELECT TOP 5 nmi from meter ORDER BY nmi", load("DbHandlerSapHANA").getSqlRowLimited("nmi from meter", "nmi", 5));
	}
}
