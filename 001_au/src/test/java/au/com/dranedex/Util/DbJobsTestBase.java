package au.com.dranedex.Util;

import static au.com.dranedex.Pdr.Batcher.TestProgram.*;
import static org.junit.jupiter.api.Assertions.*;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The library's database jobs on one database server: ApplicationManager.init starts the database pool and the web
 * server from the subclass's properties file, against database pdr10_jobs, which the test creates and drops
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
abstract class DbJobsTestBase
{
	static final String DB = "pdr10_jobs";

	public static class MeterRead
	{
		public String Nmi;
		public int ReadKwh;
		public Date ReadDate;
	}

	private final String itsProps, itsType, itsServerUrl, itsAdminUser, itsUser, itsDateType, itsTablespace;
	private final String[] itsCreate, itsDrop;
	private final Path itsDir;
	private int itsPort;

	DbJobsTestBase(String props, String type, String serverUrl, String adminUser, String user, String dateType, String tablespace, String[] create, String[] drop)
	{
		itsProps = props;
		itsType = type;
		itsServerUrl = serverUrl;
		itsAdminUser = adminUser;
		itsUser = user;
		itsDateType = dateType;
		itsTablespace = tablespace;
		itsCreate = create;
		itsDrop = drop;
		itsDir = Path.of("target", "pdr10-" + type);
	}

	@BeforeAll
	void start() throws Exception
	{
		admin(itsCreate);
		Files.createDirectories(itsDir);
		itsPort = freePort();
		System.setProperty("pdr10_web_port", Integer.toString(itsPort));
		ApplicationManager am = ApplicationManager.getInstance();
		am.init(itsProps, "dbJobsTest", "1.0", getClass(), am.buildStartOptions().startDatabase().startWebServer());
		sql("create table pdr10_meter (nmi char(10) primary key, read_kwh int, read_date " + itsDateType + ")");
	}

	@AfterAll
	void stop() throws Exception
	{
		ApplicationManager.getInstance().shutdown();
		DbManager.closeDbPool();
		admin(itsDrop);
	}

	private void admin(String[] statements) throws Exception
	{
		try (Connection c = DriverManager.getConnection(itsServerUrl + "test", itsAdminUser, ""); Statement st = c.createStatement())
		{
			for (String s : statements)
				st.execute(s);
		}
	}

	private List<String> sql(String sql) throws Exception
	{
		List<String> rows = new ArrayList<>();
		Connection conn = DbManager.getDbConnection();
		try (Statement st = conn.createStatement())
		{
			if (st.execute(sql))
				for (ResultSet rs = st.getResultSet(); rs.next(); )
					rows.add(rs.getString(1));
			conn.commit();
		}
		finally
		{
			DbManager.freeDbConnection(conn);
		}
		return rows;
	}

	private String write(String name, String text) throws Exception
	{
		return Files.writeString(itsDir.resolve(name), text).toString();
	}

	private static MeterRead read(String nmi, int kwh, Date date)
	{
		MeterRead r = new MeterRead();
		r.Nmi = nmi;
		r.ReadKwh = kwh;
		r.ReadDate = date;
		return r;
	}

	private String password() throws Exception
	{
		return Crypt.getInstance().encrypt("pdr10pw");
	}

	@Test
	void mapsRowsThroughTheTableMappers() throws Exception
	{
		Date when = Util.strToDate("2026/07/01 10:30:00", "yyyy/MM/dd HH:mm:ss");
		Connection conn = DbManager.getDbConnection();
		try
		{
			DbHandler h = DbManager.getDbHandler();
			assertTrue(h.checkTableExists(conn, null, "pdr10_meter"));
			assertFalse(h.checkTableExists(conn, null, "pdr10_none"));
			assertTrue(h.checkColumnExists(conn, null, "pdr10_meter", "read_kwh"));
			assertFalse(h.checkColumnExists(conn, null, "pdr10_meter", "read_none"));

			DbManager.insertObject(conn, MeterRead.class, null, "pdr10_meter", read("NMI0000001", 5, when));
			// a second row with the same key is not inserted
			DbManager.insertObject(conn, MeterRead.class, null, "pdr10_meter", read("NMI0000001", 6, null));
			assertEquals(1, DbManager.updateObject(conn, MeterRead.class, null, "pdr10_meter", read("NMI0000001", 7, when)));
			DbManager.upsertObjects(conn, MeterRead.class, null, "pdr10_meter", List.of(read("NMI0000001", 8, when), read("NMI0000002", 3, null)));
			conn.commit();

			List<MeterRead> rows = DbManager.selectObjects(conn, MeterRead.class, null, "pdr10_meter", "select * from pdr10_meter order by nmi");
			assertEquals(2, rows.size());
			assertEquals("NMI0000001", rows.get(0).Nmi);
			assertEquals(8, rows.get(0).ReadKwh);
			assertEquals(when, rows.get(0).ReadDate);
			assertEquals("NMI0000002", rows.get(1).Nmi);
			assertEquals(3, rows.get(1).ReadKwh);
			assertNull(rows.get(1).ReadDate);

			// a table without a primary key takes inserts, but no update, which would overwrite every row
			sql("create table pdr10_meter_log (nmi char(10), read_kwh int, read_date " + itsDateType + ")");
			DbManager.insertObjects(conn, MeterRead.class, null, "pdr10_meter_log", List.of(read("NMI0000001", 1, null), read("NMI0000002", 2, null)));
			assertThrows(ApplicationException.class, () -> DbManager.updateObject(conn, MeterRead.class, null, "pdr10_meter_log", read("NMI0000001", 9, null)));
			conn.commit();
			assertEquals(List.of("1", "2"), sql("select read_kwh from pdr10_meter_log order by nmi"));
		}
		finally
		{
			DbManager.freeDbConnection(conn);
		}
	}

	@Test
	void reportsSpaceUsage() throws Exception
	{
		List<DbSpaceStats> stats = DbManager.getDbHandler().getSpaceUsage();
		assertEquals(1, stats.size());
		assertEquals(itsTablespace, stats.get(0).getTablespaceName());
		assertTrue(stats.get(0).getUsedBytes() > 0);
		// the server gives no total, so neither free space nor percentages are known
		assertNull(stats.get(0).getTotalBytes());
		assertNull(stats.get(0).getFreeBytes());
		assertNull(stats.get(0).getPercentUsed());
	}

	@Test
	void servesDatabaseStatus() throws Exception
	{
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + itsPort + "/api/database/status").openConnection();
		assertEquals(200, c.getResponseCode());
		JsonObject space = JsonParser.parseString(new String(c.getInputStream().readAllBytes())).getAsJsonObject()
			.getAsJsonObject("Space").getAsJsonArray("Tablespaces").get(0).getAsJsonObject();
		assertEquals(itsTablespace, space.get("TablespaceName").getAsString());
		assertTrue(space.get("UsedBytes").getAsLong() > 0);
	}

	@Test
	void upgradesWithAppDatabaseUpgrade() throws Exception
	{
		String create = write("create.sql", "create table pdr10_upg (id int primary key, name varchar(20));\n");
		String insert = write("insert.sql", "-- a row from the variables file\ninsert into pdr10_upg values (${id}, '${name}');\n");
		String vars = write("vars.properties", "id=7\nname=seven\n");
		String check = "select 1 from pdr10_upg where id = ${id}";

		// the script runs only while the table, the column or the checked rows are not there
		assertTrue(AppDatabaseUpgrade.processUpgrade(new String[] { "-d", "-n", "pdr10_upg", "-s", create }));
		assertFalse(AppDatabaseUpgrade.processUpgrade(new String[] { "-d", "-n", "pdr10_upg", "-s", create }));
		assertFalse(AppDatabaseUpgrade.processUpgrade(new String[] { "-d", "-n", "pdr10_upg.name" }));
		assertTrue(AppDatabaseUpgrade.processUpgrade(new String[] { "-d", "-n", "pdr10_upg.none" }));
		assertTrue(AppDatabaseUpgrade.processUpgrade(new String[] { "-m", "-n", check, "-v", vars, "-s", insert }));
		assertFalse(AppDatabaseUpgrade.processUpgrade(new String[] { "-m", "-n", check, "-v", vars, "-s", insert }));
		assertEquals(List.of("seven"), sql("select name from pdr10_upg"));
	}

	@Test
	void runsScriptsWithAppDatabaseScriptRunner() throws Exception
	{
		String two = write("jdbc-two.sql", "create table pdr10_jdbc (id int primary key);\ninsert into pdr10_jdbc values (1);\n");
		String bad = write("jdbc-bad.sql", "insert into pdr10_jdbc values (2);\ninsert into pdr10_nosuch values (3);\n");
		String url = itsServerUrl + DB;

		assertEquals(0, java(AppDatabaseScriptRunner.class, "-u", itsUser, "-p", password(), "-c", url, "-t", ";", "-s", two).exit());
		Ran failed = java(AppDatabaseScriptRunner.class, "-u", itsUser, "-p", password(), "-c", url, "-t", ";", "-s", bad);
		assertEquals(1, failed.exit());
		assertTrue(failed.out().contains("pdr10_nosuch"), failed.out());
		// the check query finds rows, so the script is skipped
		assertEquals(0, java(AppDatabaseScriptRunner.class, "-u", itsUser, "-p", password(), "-c", url, "-t", ";", "-s", bad, "-n", "select id from pdr10_jdbc").exit());
		assertEquals(List.of("1"), sql("select id from pdr10_jdbc"));
	}

	@Test
	void runsScriptsWithAppDatabaseScriptRunnerNative() throws Exception
	{
		String two = write("native-two.sql", "create table pdr10_native (id int primary key);\ninsert into pdr10_native values (1);\n");
		String bad = write("native-bad.sql", "insert into pdr10_nosuch values (2);\ninsert into pdr10_native values (3);\n");

		assertEquals(0, java(AppDatabaseScriptRunnerNative.class, "-u", itsUser, "-p", password(), "-d", DB, "-h", "127.0.0.1", "-t", itsType, "-s", two).exit());
		Ran failed = java(AppDatabaseScriptRunnerNative.class, "-u", itsUser, "-p", password(), "-d", DB, "-h", "127.0.0.1", "-t", itsType, "-s", bad);
		assertEquals(1, failed.exit());
		assertTrue(failed.out().contains("pdr10_nosuch"), failed.out());
		assertEquals(List.of("1"), sql("select id from pdr10_native"));
		// a script whose name holds a space and a shell character reaches the client as it is
		String spaced = write("native three $1.sql", "insert into pdr10_native values (3);\n");
		assertEquals(0, java(AppDatabaseScriptRunnerNative.class, "-u", itsUser, "-p", password(), "-d", DB, "-h", "127.0.0.1", "-t", itsType, "-s", spaced).exit());
		assertEquals(List.of("1", "3"), sql("select id from pdr10_native order by id"));
	}
}
