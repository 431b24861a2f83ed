package au.com.dranedex.Util;

/**
 * The database jobs on MariaDB through DbHandlerMySQL, the JDBC driver and the mysql client, as user pdr10
 */
class DbJobsMariaDBTest extends DbJobsTestBase
{
	DbJobsMariaDBTest()
	{
		super("dbJobsMariaDB.properties", "mysql", "jdbc:mariadb://127.0.0.1:3306/", "root", "pdr10", "datetime", DB,
			new String[] { "drop database if exists " + DB, "create database " + DB, "create or replace user pdr10@'127.0.0.1' identified by 'pdr10pw'",
				"grant all on " + DB + ".* to pdr10@'127.0.0.1'" },
			new String[] { "drop database " + DB, "drop user pdr10@'127.0.0.1'" });
	}
}
