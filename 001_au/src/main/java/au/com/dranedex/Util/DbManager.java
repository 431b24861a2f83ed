package au.com.dranedex.Util;

import java.io.FileReader;
import java.io.PrintWriter;
import java.lang.reflect.Modifier;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A collection of methods to manage and interact with the database.
 */
public class DbManager {

	private static Logger logger = LoggerFactory.getLogger(DbManager.class);

	/**
	 * A connection pool broker.
	 */
	private static DbConnectionPool myBroker = null;
	
	/**
	 * Reads all the fields that specify how the DbManager works,
	 * including database connectivity details, from a .properties file.
	 * @return A DatabaseConfig object defining the database access configuration.
	 */
	public static DatabaseConfig loadConfigFromProperties(Properties cfgProperties) throws ApplicationException {
		DatabaseConfig dbConfig = new DatabaseConfig();
		
		dbConfig.User = Util.getProperty(cfgProperties, "db_user");
		dbConfig.Password = Util.getProperty(cfgProperties, "db_password");
		dbConfig.Driver = Util.getProperty(cfgProperties, "db_driver");
		dbConfig.URL = Util.getProperty(cfgProperties, "db_url");
		dbConfig.DbHandler = Util.getProperty(cfgProperties, "db_handler");
		dbConfig.DbDateFormat = Util.getProperty(cfgProperties, "db_date_format");
		dbConfig.DbTimestampFormat = Util.getProperty(cfgProperties, "db_timestamp_format", dbConfig.DbDateFormat);
		dbConfig.JavaDateFormat = Util.getProperty(cfgProperties, "java_date_format");
		dbConfig.JavaTimestampFormat = Util.getProperty(cfgProperties, "java_timestamp_format");
		dbConfig.InsertMode = Util.getProperty(cfgProperties, "db_insert_mode", "safe");
		dbConfig.DbProps = Util.getProperty(cfgProperties, "db_properties", null);
		dbConfig.DbConnInitSQL = Util.getProperty(cfgProperties, "db_conn_init_sql", null);
		dbConfig.DbTablespacesToReport = Util.getColumns(Util.getProperty(cfgProperties, "db_tablespaces_to_report", null), ',');
		dbConfig.PasswordEncrypted = Util.getProperty(cfgProperties, "db_password_encrypted", "true").equalsIgnoreCase("true");
		dbConfig.DbPoolMaxWaitForConnectionSecs = Integer.parseInt(Util.getProperty(cfgProperties, "db_pool_connection_max_wait", "60"));
		dbConfig.DbPoolMinConnections = Integer.parseInt(Util.getProperty(cfgProperties, "db_pool_min_connections", "3"));
		dbConfig.DbPoolMaxConnections = Integer.parseInt(Util.getProperty(cfgProperties, "db_pool_max_connections", "15"));
		dbConfig.DbPoolTimeBetweenEvictionRunsSecs = Integer.parseInt(Util.getProperty(cfgProperties, "db_pool_eviction_cycle", "120"));
		
		return dbConfig;
	}
	
	/**
	 * Initialise the DB connection pool.
	 * @throws ApplicationException 
	 */
	public static void initDbPool(AppConfiguration config) throws ApplicationException {
		try {
			if (myBroker == null) {
				myBroker = new DbConnectionPool(config.Database, config.AppName, config.AppVersion);
			}
		}
		catch (Exception e) {
			Util_Logger.error(logger, "Failed to initiate DB pool : " + e.getMessage(), e);
		}		
	}
	
	/**
	 * Return the DB connection to the pool.
	 * @param dbConn - Database connection to be freed.
	 */
	public static void freeDbConnection(Connection dbConn) {
		
		if (dbConn != null) {
			try {
				dbConn.rollback();
			}
			catch (SQLException e) { // Do nothing just return the connection
			}
			myBroker.returnConnection(dbConn);
		}
	}
	
	/**
	 * Return the DB connection to the pool and a statement to the pool.
	 * @param dbConn - Database connection to be freed.
	 * @param dbStmt - Statement to be freed.
	 */
	public static void freeDbConnection(Connection dbConn, Statement dbStmt) {
		
		try {
			if (dbStmt != null) {
				dbStmt.close();
			}
		}
		catch (Exception e) {
			// Do nothing just close resources
		}
		
		freeDbConnection(dbConn);
	}
		
	/**
	 * Return the DB connection to the pool, a statement to the pool and a result set to the pool.
	 * @param dbConn - Database connection to be freed.
	 * @param dbStmt - Statement to be freed.
	 * @param dbRset - ResultSet to be freed.
	 */
	public static void freeDbConnection(Connection dbConn, Statement dbStmt, ResultSet dbRset) {
		
		try	{
			if (dbRset != null) {
				dbRset.close();
			}
		}
		catch (Exception e) {
			// Do nothing just close connections
		}
		
		freeDbConnection(dbConn, dbStmt);
	}

	/**
	 * Get a database connection from the pool.
	 * @return A database connection.
	 * @throws ApplicationException
	 */
	public static Connection getDbConnection() throws ApplicationException	{
		Connection dbConn = null;
		
		try	{			
			dbConn = myBroker.getConnection();
			dbConn.setAutoCommit(false);
			dbConn.rollback();
		}
		catch (SQLException e) {
			Util_Logger.error(logger, "Failed to get DB connection : " + e.getMessage(), e);
		}
		
		return dbConn;
	}
	
	/**
	 * Close the connection pool.
	 */
	public static void closeDbPool() {
		
		try {
			if (myBroker != null) {
				myBroker.closePool();
				Util_Logger.info(logger, "Closed db pool");
			}
		}
		catch (Exception e) {
			// Do nothing
		}
	}
	
	/**
	 * Get the database handler for the database type 
	 * @return The database handler of the connection pool.
	 */
	public static DbHandler getDbHandler() {
		return myBroker.getDbHandler();
	}
		
	/**
	 * Helper function to process a single value in an insert or update prepared statement.
	 * @param sqlStmt The SQL statement being processed.
	 * @param mapperColumn - The mapping of the column to the object field.
	 * @param pos - The position of the parameter being updated.
	 * @param dbHandler - Tha database handler class to use.
	 * @param prop - The Object to be written to the database.
	 * @param parmType - The type of the parameter to be assigned.
	 * @throws Exception
	 */
	private static void setPreparedStatementValue(PreparedStatement sqlStmt, DbTableMapperColumn mapperColumn, int pos, DbHandler dbHandler, Object prop, int parmType) throws Exception {
		Object property = mapperColumn.objectProperty.get(prop);
		String strProperty = property == null ? null : property.toString();
		if (property instanceof Date) {
			strProperty = Util.dateToStr((Date)property, dbHandler.getDateFieldFormat(mapperColumn.Definition));				
		}
		else if (property instanceof Boolean) {
			strProperty = Integer.toString(Util.booleanToInt(Boolean.valueOf(strProperty)));
		}
		
		dbHandler.setSqlPreparedStatementFormat(sqlStmt, pos, strProperty, parmType);		
	}
		
	/**
	 * Generate an insert statement for the given object.
	 * @param dbConn - The database connection to work off.
	 * @param type - The object type to load.
	 * @param schema - The schema of the table, if any.
	 * @param tableName - The table which corresponds to this object.
	 * @param row - The object to be loaded.
	 * @throws ApplicationException
	 */
	public static <T> void insertObject(Connection dbConn, Class<T> type, String schema, String tableName, T row) throws ApplicationException {
		insertObjects(dbConn, type, schema, tableName, new ArrayList<T>(Arrays.asList(row)));
	}
		
	/**
	 * Create a series of insert statements for a set of objects.
	 * @param dbConn - The database connection to work off.
	 * @param type - The object type to load.
	 * @param schema - The schema of the table, if any.
	 * @param tableName - The table which corresponds to this object.
	 * @param list - The objects to be loaded.
	 * @throws ApplicationException
	 */
	public static <T> void insertObjects(Connection dbConn, Class<T> type, String schema, String tableName, List<T> list) throws ApplicationException {
		DbHandlerMetadataManager metaDataMgr = DbHandlerMetadataManager.getInstance();
		DbHandler dbHandler = DbManager.getDbHandler();
		DbHandlerMetadata tableMetaData = metaDataMgr.getMetadata(dbConn, dbHandler, schema, tableName);
		DbTableMapper mapper = metaDataMgr.getMapper(dbConn, type, schema, tableName);
		Map<Integer, Integer> fieldTypes = new HashMap<Integer, Integer>();
		int parmNo = 1;
		boolean firstCol = true;
		StringBuilder stmt = new StringBuilder();

		stmt.append("insert into ");
		stmt.append(tableName);
		stmt.append(" (");
		
		for (DbTableMapperColumn mapperColumn : mapper.Columns.values()) {
			if (!Modifier.isTransient(mapperColumn.objectProperty.getModifiers())) {
				stmt.append(firstCol ? "" : ",");
				stmt.append(mapperColumn.ColumnName);
				firstCol = false;
			}
		}
		
		if (tableMetaData.getPkList().size() > 0) {
			stmt.append(") select ");
		}
		else {
			stmt.append(") values (");
		}
	
		firstCol = true;
		for (DbTableMapperColumn mapperColumn : mapper.Columns.values()) {
			if (!Modifier.isTransient(mapperColumn.objectProperty.getModifiers())) {
				stmt.append(firstCol ? "" : ",");
				DbPreparedStatementParam stmtParam = dbHandler.getSqlPreparedStatementFormat(mapperColumn.Definition);
				stmt.append(stmtParam.getSQL());
				fieldTypes.put(parmNo, stmtParam.getParamType());
				parmNo++;
				firstCol = false;
			}
		}

		if (tableMetaData.getPkList().size() <= 0) {
			stmt.append(")");
		}
		else {
			// Only insert when no row with the same primary key exists yet
			stmt.append(" ");
			
			if (dbHandler.getPreferExistsStatement()) {
				stmt.append(dbHandler.getNoTable());
				stmt.append(" where not exists (");
				stmt.append("select 1 ");
			}
			
			stmt.append(" from ");
			stmt.append(tableName);
			stmt.append(" where ");

			firstCol = true;
			for (DbTableMapperColumn mapperColumn : mapper.Columns.values()) {
				if (mapperColumn.Definition.getIsPrimaryKey()) {
					stmt.append(firstCol ? "" : " and ");
					stmt.append(mapperColumn.ColumnName);
					stmt.append(" = ");
					DbPreparedStatementParam stmtParam = dbHandler.getSqlPreparedStatementFormat(mapperColumn.Definition);
					stmt.append(stmtParam.getSQL());
					fieldTypes.put(parmNo, stmtParam.getParamType());
					parmNo++;
					firstCol = false;
				}
			}
			
			if (dbHandler.getPreferExistsStatement()) {
				stmt.append(")");
			}
			else {
				stmt.append(" having count(1) = 0");
			}
		}
		
		// Now prepare the insert statement.
		try (PreparedStatement sqlStmt = dbConn.prepareStatement(stmt.toString())) {
			for (Object row : list) {
				parmNo = 1;
				for (DbTableMapperColumn mapperColumn : mapper.Columns.values()) {
					if (!Modifier.isTransient(mapperColumn.objectProperty.getModifiers())) {
						setPreparedStatementValue(sqlStmt, mapperColumn, parmNo, dbHandler, row, fieldTypes.get(parmNo));
						parmNo++;
					}
				}

				for (DbTableMapperColumn mapperColumn : mapper.Columns.values()) {
					if (mapperColumn.Definition.getIsPrimaryKey()) {
						setPreparedStatementValue(sqlStmt, mapperColumn, parmNo, dbHandler, row, fieldTypes.get(parmNo));
						parmNo++;
					}
				}
				
				sqlStmt.addBatch();
			
			}
			sqlStmt.executeBatch();
		}
		catch (Exception e) {
			Util_Logger.error(logger, "Error inserting records into database: " + e.getMessage(), e);
		}
	}
	
	/**
	 * Update a single object.
	 * @param dbConn - The database connection to work off.
	 * @param type - The object type to update.
	 * @param schema - The schema of the table, if any.
	 * @param tableName - The table which corresponds to this object.
	 * @param row - The object to be updated.
	 * @return The number of objects successfully updated.
	 * @throws ApplicationException
	 */
	public static <T> int updateObject(Connection dbConn, Class<T> type, String schema, String tableName, T row) throws ApplicationException {
		int[] result = updateObjects(dbConn, type, schema, tableName, new ArrayList<T>(Arrays.asList(row)));
		return result[0];
	}
	
	/**
	 * Update objects.
	 * A prepared statement is created and a batch of statements is added to it.
	 * The batch is then run as one unit.
	 * @param dbConn - The database connection to work off.
	 * @param type - The object type to update.
	 * @param schema - The schema of the table, if any.
	 * @param tableName - The table which corresponds to this object.
	 * @param list - The objects to be written to the database.
	 * @return The update counts of the batch, one per object.
	 * @throws ApplicationException
	 */
	public static <T> int[] updateObjects(Connection dbConn, Class<T> type, String schema, String tableName, List<T> list) throws ApplicationException {
		int[] result = new int[list.size()];
		DbHandlerMetadataManager metaDataMgr = DbHandlerMetadataManager.getInstance();
		DbHandler dbHandler = DbManager.getDbHandler();
		DbHandlerMetadata tableMetaData = metaDataMgr.getMetadata(dbConn, dbHandler, schema, tableName);
		DbTableMapper mapper = metaDataMgr.getMapper(dbConn, type, schema, tableName);
		Map<Integer, Integer> fieldTypes = new HashMap<Integer, Integer>();
		int parmNo = 1;
		boolean firstCol = true;
		StringBuilder stmt = new StringBuilder();

		DbPreparedStatementParam stmtParam;
		stmt.append("update ");
		stmt.append(tableName);
		stmt.append(" set ");
		
		for (DbTableMapperColumn mapperColumn : mapper.Columns.values()) {
			if (!Modifier.isTransient(mapperColumn.objectProperty.getModifiers())) {
				stmt.append(firstCol ? "" : ",");
				stmt.append(mapperColumn.ColumnName);
				stmt.append(" = ");
				stmtParam =	dbHandler.getSqlPreparedStatementFormat(mapperColumn.Definition);
				stmt.append(stmtParam.getSQL());
				fieldTypes.put(parmNo, stmtParam.getParamType());
				parmNo++;
				firstCol = false;
			}
		}
		
		firstCol = true;
		if (tableMetaData.getPkList().size() > 0) {
			stmt.append(" where ");
			for (String pkColumn : tableMetaData.getPkList()) {
				stmt.append(firstCol ? "" : " and ");
				stmt.append(pkColumn);
				stmt.append(" = ");
				stmtParam =	dbHandler.getSqlPreparedStatementFormat(mapper.Columns.get(pkColumn).Definition);
				stmt.append(stmtParam.getSQL());
				fieldTypes.put(parmNo, stmtParam.getParamType());
				parmNo++;
				firstCol = false;
			}
		}

		// Now prepare the update statement.
		try (PreparedStatement sqlStmt = dbConn.prepareStatement(stmt.toString())) {
			for (Object row : list) {
				parmNo = 1;
				for (DbTableMapperColumn mapperColumn : mapper.Columns.values()) {
					if (!Modifier.isTransient(mapperColumn.objectProperty.getModifiers())) {
						setPreparedStatementValue(sqlStmt, mapperColumn, parmNo, dbHandler, row, fieldTypes.get(parmNo));
						parmNo++;
					}
				}
				
				if (tableMetaData.getPkList().size() > 0) {
					for (String pkColumn : tableMetaData.getPkList()) {
						DbTableMapperColumn mapperColumn = mapper.Columns.get(pkColumn);
						if (mapperColumn != null) {
							setPreparedStatementValue(sqlStmt, mapperColumn, parmNo, dbHandler, row, fieldTypes.get(parmNo));
							parmNo++;
						}
						else {
							throw new Exception("Unable to map primary key column " + pkColumn + " for table " + tableName);
						}
					}
				}
				else {
					throw new Exception("Unable to update table " + tableName + " as it has no primary key");
				}
				
				sqlStmt.addBatch();
			}
			
			//Execute the batch update 
			result = sqlStmt.executeBatch();
		}
		catch (Exception e) {
			Util_Logger.error(logger, "Error updating records into database: " + e.getMessage(), e);
		}	
		return result;
	}
	
	/**
	 * Insert a new row or update an existing row
	 * @param dbConn - The database connection to work off.
	 * @param type - The object type to update.
	 * @param schema - The schema of the table, if any.
	 * @param tableName - The table which corresponds to this object.
	 * @param row - The object to be written to the database.
	 * @throws ApplicationException
	 */
	public static <T> int upsertObject(Connection dbConn, Class<T> type, String schema, String tableName, T row) throws ApplicationException {
		int[] result = upsertObjects(dbConn, type, schema, tableName, new ArrayList<T>(Arrays.asList(row)));
		return result[0];
	}
	
	/**
	 * Update objects, inserting those for which the update changed no row.
	 * @param dbConn - The database connection to work off.
	 * @param type - The object type to update.
	 * @param schema - The schema of the table, if any.
	 * @param tableName - The table which corresponds to this object.
	 * @param list - The objects to be written to the database.
	 * @return The update counts of the update batch.
	 * @throws ApplicationException
	 */
	public static <T> int[] upsertObjects(Connection dbConn, Class<T> type, String schema, String tableName, List<T> list) throws ApplicationException {
		
		int updates[] = updateObjects(dbConn, type, schema, tableName, list);
		
		List<T> retry = new ArrayList<T>();
		
		//Check if anything wasn't updated and needs to be inserted
		//NOTE:  Retry can be empty but then do nothing...
		for (int i = 0; i < updates.length; i++) {
			if ((updates[i] == 0) || (updates[i] == -2)) {
				retry.add(list.get(i));
			}
		}
		
		if (retry.size() > 0) {
			insertObjects(dbConn, type, schema, tableName, retry);
		}
		
		return updates;
	}
	
	/**
	 * Run a select statement and return the rows as objects in a list.
	 * @param dbConn - The database connection to work off.
	 * @param type - The object type to load.
	 * @param schema - The schema of the table, if any.
	 * @param tableName - The table which corresponds to this object.
	 * @param sql - The select statement to run.
	 * @return A set of objects of the indicated type.
	 * @throws ApplicationException
	 */
	public static <T> List<T> selectObjects(Connection dbConn, Class<T> type, String schema, String tableName, String sql) throws ApplicationException {
		
		List<T> list = new ArrayList<T>();
		DbHandlerMetadataManager metaDataMgr = DbHandlerMetadataManager.getInstance();
		DbTableMapper mapper = metaDataMgr.getMapper(dbConn, type, schema, tableName);

		try (Statement sqlStmt = dbConn.createStatement(); ResultSet results = sqlStmt.executeQuery(sql)) {
			// Determine general layout for results in case there are columns we don't need
			ResultSetMetaData rsetMetadata = results.getMetaData();
			List<DbTableMapperColumn> cols = new ArrayList<DbTableMapperColumn>();
			for (int i = 1; i <= rsetMetadata.getColumnCount(); i++) {
				String sCol = rsetMetadata.getColumnName(i);
				for (DbTableMapperColumn col : mapper.Columns.values()) {
					if ((sCol.equalsIgnoreCase(col.ColumnName)) && (col.objectProperty != null)) {
						cols.add(col);
					}
				}
			}
			
			while (results.next()) {
				T row = type.getDeclaredConstructor().newInstance();
				for (DbTableMapperColumn col : cols) {
					if (col.objectProperty.getType() == String.class) {
						col.objectProperty.set(row, results.getString(col.ColumnName));
					}
					else if (col.objectProperty.getType() == Date.class) {
						Timestamp rsField = results.getTimestamp(col.ColumnName);
						if (rsField != null) {
							col.objectProperty.set(row, new Date(rsField.getTime()));	
						}
					}
					else if (col.objectProperty.getType() == int.class) {
						col.objectProperty.setInt(row, results.getInt(col.ColumnName));
					}
					else if (col.objectProperty.getType() == Integer.class) {
						int nVal = results.getInt(col.ColumnName);
						if (!results.wasNull()) {
							col.objectProperty.set(row, nVal);
						}
					}
					else if (col.objectProperty.getType() == long.class) {
						col.objectProperty.setLong(row, results.getLong(col.ColumnName));
					}
					else if (col.objectProperty.getType().isEnum()) {
						String e = results.getString(col.ColumnName);
						if (e != null) {
							col.objectProperty.set(row, Enum.valueOf((Class <Enum>)col.objectProperty.getType(), e));
						}
					}
					else if (col.objectProperty.getType() == boolean.class) {
						col.objectProperty.setBoolean(row, Util.intToBoolean(results.getInt(col.ColumnName)));						
					}
					else if (col.objectProperty.getType() == Boolean.class) {
						int nVal = results.getInt(col.ColumnName);
						if (!results.wasNull()) {
							col.objectProperty.set(row, Util.intToBoolean(nVal));
						}					
					}
					else {
						col.objectProperty.set(row, results.getObject(col.ColumnName));
					}
				}
				list.add(row);
			}
			results.close();
			sqlStmt.close();
		}
		catch (Exception e) {
			Util_Logger.error(logger, "error selecting data from database: " + e.getMessage(), e);
		}
		return list;
	}
	
	public static <T> List<T> selectObjects(Connection dbConn, String sql, DbTableReader<T> reader) throws ApplicationException {
		
		List<T> list = new ArrayList<T>();

		try (Statement sqlStmt = dbConn.createStatement(); ResultSet results = sqlStmt.executeQuery(sql)) {
			while (results.next()) {
				T row = reader.loadFromRset(results);
				list.add(row);
			}
			results.close();
			sqlStmt.close();
		}
		catch (Exception e) {
			Util_Logger.error(logger, "error selecting data from database: " + e.getMessage(), e);
		}
		return list;
	}

	public static Date readDate(ResultSet rs, String col) throws SQLException {
		Timestamp ts = rs.getTimestamp(col);
		if (rs.wasNull()) {
			return null;
		}
		return new Date(ts.getTime());
	}

	/**
	 * Exports a tabular format dataset
	 * @param table - The table to export.
	 * @param where - The where condition, if any.
	 * @param orderBy - The DB fields by which to order.
	 * @param outWriter - The stream on which to write the output.
	 * @return The number of rows written, including the header row.
	 * @throws ApplicationException
	 */
	public static int tableExport(Connection dbConn, String table, String where, String orderBy, PrintWriter outWriter) throws ApplicationException {
		String sql = null;
		Statement stmt = null;
		ResultSet rset = null;
		CsvWriter csvout = null;
		int rowsOut = 0;

		try {
			sql = "select * from " + table;

			if (Util.isBlank(where) == false) {
				sql += " where " + where;
			}

			if (Util.isBlank(orderBy) == false) {
				sql += " order by " + orderBy;
			}
			
			stmt = dbConn.createStatement();			
			rset = stmt.executeQuery(sql);
			
			csvout = new CsvWriter(outWriter);	
			
			// Output the column header row.
			ResultSetMetaData rsetMetaData = rset.getMetaData();
			csvout.put("I");
			csvout.put("");
			csvout.put(table);
			for (int col = 1; col <= rsetMetaData.getColumnCount(); col++) {
				csvout.put(rsetMetaData.getColumnName(col));	
			}
			csvout.nl();
			rowsOut++;
			
			// Now output the rows
			while (rset.next()) {
				csvout.put("D");
				csvout.put("");
				csvout.put(table);
				
				for (int col = 1; col <= rsetMetaData.getColumnCount(); col++) {	
					if ((rsetMetaData.getColumnType(col) == Types.DATE) || 
							(rsetMetaData.getColumnType(col) == Types.TIME) || 
							(rsetMetaData.getColumnType(col) == Types.TIMESTAMP)
					) {
						csvout.put(Util.dateToStr(rset.getTimestamp(col), "dd/MM/yyyy HH:mm:ss"));
					}
					else {
						csvout.put(rset.getString(col));
					}
				}
				
				csvout.nl();
				rowsOut++;
			}
			csvout.flush();
			rset.close();
			stmt.close();
		}
		catch (Exception e) {
			if (rset != null) {
				try { 
					rset.close();
				}
				catch (Exception exc) {
					// Do nothing
				}
			}
			if (stmt != null) {
				try { 
					stmt.close();
				}
				catch (Exception exc) {
					// Do nothing
				}
			}
			if (csvout != null) {
				try { 
					csvout.close();
				}
				catch (Exception exc) {
					// Do nothing
				}
			}
			Util_Logger.error(logger, "Error exporting " + table + ": " + e.getMessage(), e);
		}

		return rowsOut;
	}

	/**
	 * Exports a tabular format dataset
	 * @param orderBy The comma delimited list of fields by which to order.
	 * @param outWriter The stream on which to write the output.
	 * @throws ApplicationException
	 */
	public static int tableExport(Connection dbConn, String table, String orderBy, PrintWriter outWriter) throws ApplicationException {
		return tableExport(dbConn, table, null, orderBy, outWriter);
	}

	/**
	 * Run a database script containing a set of database commands.  
	 * These commands can be any database operation, or setup commands such as "drop table tablenamexxx;".
	 * @param dbConn - The database connection to work off.
	 * @param filename - The file containing SQL commands.
	 * @param fullLineDelimiter - The delimiter to be used to indicate the end of a batch of statements.
	 * @param autoCommit - If set, the auto commit mode of the script runner.
	 * @param ignorePKViolations - If true ignore primary key voilations.
	 * @param varResolver - Resolver for variables used in the script.
	 * @param debug - Whether the script runner runs in debug mode.
	 * @return True if the script ran without error.
	 * @throws Exception
	 */
	public static boolean runScript(Connection dbConn, String filename, String fullLineDelimiter, Boolean autoCommit, boolean ignorePKViolations, ConfigurationValueResolver varResolver, boolean debug) throws Exception {
		boolean success = false;
		try {
			DbScriptRunner scriptRunner = new DbScriptRunner(dbConn, false, true);
			if (Util.isBlank(fullLineDelimiter) == false) {
				scriptRunner.setFullLineDelimiter(fullLineDelimiter);
			}
			
			scriptRunner.setIgnorePKViolations(ignorePKViolations);
			scriptRunner.setVariableResolver(varResolver);
			scriptRunner.setDebug(debug);
			
			if (autoCommit != null) {
				scriptRunner.setAutoCommit(autoCommit);
			}
			
			FileReader script = new FileReader(filename);
			scriptRunner.runScript(script);
			success = true;
		}
		catch (Exception e) {
			Util_Logger.error(logger, "Error executing script " + filename + ": " + e.getMessage(), e);
		}
		
		return success;
	}
}
