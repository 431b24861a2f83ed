package au.com.dranedex.Util;

/**
 * The database jobs on PostgreSQL through DbHandlerPostgreSQL, the JDBC driver and psql
 */
class DbJobsPostgreSQLTest extends DbJobsTestBase
{
	DbJobsPostgreSQLTest()
	{
		// "with (force)" drops the database even while sessions are still open on it. pg_default
		// is the tablespace name the space report must give.
		super("dbJobsPostgreSQL.properties", "postgresql", "jdbc:postgresql://127.0.0.1:5432/", "postgres", "postgres", "timestamp", "pg_default",
			new String[] { "drop database if exists " + DB + " with (force)", "create database " + DB },
			new String[] { "drop database " + DB + " with (force)" });
	}
}
