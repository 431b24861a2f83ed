/*
 * Supplies the Oracle dialect for the shared DbHandler contract. It reads table, column and
 * primary-key metadata from the USER_ or ALL_ dictionary views, draws sequence values with
 * nextval, and returns SQL fragments for dates, casts, padding, row limits and date arithmetic.
 * afterConnect sets the session date and timestamp formats that the unmasked conversions built
 * here depend on. Metadata methods use a caller-owned Connection, log SQL errors and return false,
 * empty or -1 instead of throwing. getSpaceUsage borrows and frees its own connection.
 */
package au.com.dranedex.Util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DbHandlerOracle extends DbHandler {
	
	private static Logger logger = LoggerFactory.getLogger(DbHandlerOracle.class);
	
	public DbHandlerOracle(DatabaseConfig map, String defSchemaName, String defTableSchema) throws ApplicationException {
		super(map, defSchemaName, defTableSchema);
	}
	
	@Override
	public void afterConnect(Connection curConn) throws SQLException {
		Statement curStmt = null;
		try {   
			curStmt = curConn.createStatement();
			// Sets the session NLS formats to the configured patterns so DATE and TIMESTAMP text
			// converts without an explicit mask, for example in the bare to_timestamp calls of
			// getSqlDateDiffInSecs. The timestamp format is applied only when one is configured.
			curStmt.execute("ALTER SESSION SET NLS_DATE_FORMAT='"+getDbDateFormat()+"'");
			if (!Util.isBlank(getDbTimestampFormat())) {
				curStmt.execute("ALTER SESSION SET NLS_TIMESTAMP_FORMAT='"+getDbTimestampFormat()+"'");
			}
			curStmt.close();
		} catch (Exception er) {
			// Any failure is swallowed after the statement is closed, so the connection is still
			// used, with the server's default formats.
			if (curStmt!=null) {
				try {curStmt.close();} catch (Exception er2) {}
			}
		}
	}
	
	public boolean checkTableExists(Connection curConn, String schemaName, String tableName) throws ApplicationException {
		boolean result = false;
		PreparedStatement curStmt = null;
		ResultSet curRs = null;
		try {     
			
			
			String sqlText = "select count(1) from ";
			
			// Without a schema, the current user's USER_TABLES is searched. With one, ALL_TABLES
			// is filtered by owner, and it lists only tables the user can access.
			if (Util.isBlank(schemaName))
				sqlText = sqlText+"user_tables";
			else
				sqlText = sqlText+"all_tables";
			
			sqlText = sqlText + " where table_name = ?";
			if (!Util.isBlank(schemaName)) {
				sqlText = sqlText+" and owner = ?";	
			}
			
			curStmt = curConn.prepareStatement(sqlText);
			// Dictionary views hold unquoted identifiers in upper case, so names are upper-cased
			// before binding. A table created with a quoted mixed-case name would not match.
			curStmt.setString(1, tableName.toUpperCase());
			if (!Util.isBlank(schemaName)) {
				curStmt.setString(2, schemaName.toUpperCase());
			}
			curRs = curStmt.executeQuery();
			
			while (curRs.next()) {
				// count(1) returns exactly one row; the result is true when the count is above
				// zero.
				result = curRs.getInt(1)>0;
			}
			curRs.close();
			curStmt.close();
		}  catch(SQLException se) {
			if (curRs!=null) {
				try {
					curRs.close();
				} catch (Exception er) {
				}
			}
			if (curStmt!=null) {
				try {
					curStmt.close();
				} catch (Exception er) {
				}
			}
			Util_Logger.error(logger, "Detected error in checkTableExists: "+se.getMessage(), se);
		}		
		return result;
	}
	
	/**
	 * Returns true if a column exists in the table with owner given by "schemaName" and table name given by "tableName"
	 */
	public boolean checkColumnExists(Connection curConn, String schemaName, String tableName, String columnName) throws ApplicationException {
		boolean result = false;
		PreparedStatement curStmt = null;
		ResultSet curRs = null;
		try {     
			
			String sqlText = "select count(1) from ";
			
			if (Util.isBlank(schemaName))
				sqlText = sqlText+"user_tab_columns";
			else
				sqlText = sqlText+"all_tab_columns";
			
			sqlText = sqlText + " where table_name = ?";
			sqlText = sqlText + " and column_name = ?";			
			// The owner placeholder, when present, is third because table and column names are
			// bound first.
			if (!Util.isBlank(schemaName)) {
				sqlText = sqlText+" and owner = ?";	
			}
			
			curStmt = curConn.prepareStatement(sqlText);
			curStmt.setString(1, tableName.toUpperCase());
			curStmt.setString(2, columnName.toUpperCase());
			if (!Util.isBlank(schemaName)) {
				curStmt.setString(3, schemaName.toUpperCase());
			}
			curRs = curStmt.executeQuery();
			
			while (curRs.next()) {
				result = curRs.getInt(1)>0;
			}
			curRs.close();
			curStmt.close();
		}  catch(SQLException se) {
			if (curRs!=null) {
				try {
					curRs.close();
				} catch (Exception er) {
				}
			}
			if (curStmt!=null) {
				try {
					curStmt.close();
				} catch (Exception er) {
				}
			}
			Util_Logger.error(logger, "Detected error in checkColumnExists: "+se.getMessage(), se);
		}		
		return result;
	}
	
	/**
	 * The 11g subclass overrides this with false.
	 */
	public boolean getPreferExistsStatement() {
		return true;
	}
	
	@Override
	public Map<String, DbHandlerField> getColumnList(Connection curConn, String schemaName, String tableName) throws ApplicationException {
		
		Map<String, DbHandlerField> columnMap = new HashMap<String, DbHandlerField>();
		PreparedStatement curStmt = null;
		ResultSet curRs = null;
		try {     
			// nvl takes data_precision for NUMBER columns and falls back to data_length, the byte
			// length, for others. data_scale is null for non-numeric columns and getInt reads it
			// as 0.
			String sqlText = "select column_name,data_type"
					+ ",nvl(data_precision,data_length) as data_length"
					+ ",data_scale from ";
			if (Util.isBlank(schemaName))
				sqlText = sqlText+"user_tab_columns";
			else
				sqlText = sqlText+"all_tab_columns";
			
			sqlText = sqlText + " where table_name = ?";
			if (!Util.isBlank(schemaName)) {
				sqlText = sqlText+" and owner = ?";	
			}
			// Ordering by column_id makes the map size at insert time a zero-based column
			// position.
			sqlText = sqlText +" order by column_id";
			
			curStmt = curConn.prepareStatement(sqlText);
			curStmt.setString(1, tableName.toUpperCase());
			if (!Util.isBlank(schemaName)) {
				curStmt.setString(2, schemaName.toUpperCase());
			}
			curRs = curStmt.executeQuery();
			
			while (curRs.next()) {
				DbHandlerField field = new DbHandlerField(curRs.getString(1),	//column name
										curRs.getString(2),						//data_type
										maptoFieldTypeId(curRs.getString(2)),	//type
										curRs.getInt(3),						//length
										curRs.getInt(4),						//scale,
										columnMap.size());						//position
				columnMap.put(field.getFieldName().toUpperCase(), field);			
			}
			curRs.close();
			curStmt.close();
		}  catch(SQLException se) {
			if (curRs!=null) {
				try {
					curRs.close();
				} catch (Exception er) {
				}
			}
			if (curStmt!=null) {
				try {
					curStmt.close();
				} catch (Exception er) {
				}
			}
			Util_Logger.error(logger, "Detected error in getColumnList: "+se.getMessage(), se);
		}
		
		return columnMap;
	}
	
	public List<String> getPkList(Connection curConn, String schemaName, String tableName) throws ApplicationException {
		
		List<String> pkList = new ArrayList<String>();
		PreparedStatement curStmt = null;
		ResultSet curRs = null;
		try {     
			String sqlText = "select cc.column_name from ";
			
			if (Util.isBlank(schemaName))
				sqlText = sqlText+"user_cons_columns cc, user_constraints c ";
			else
				sqlText = sqlText+"all_cons_columns cc, all_constraints c ";
			
			sqlText = sqlText + " where c.table_name = ?";
			if (!Util.isBlank(schemaName)) {
				sqlText = sqlText+" and c.owner = ?";	
			}
			// Each primary-key constraint (type 'P') is joined to its columns on owner and
			// constraint name. Ordering by position returns composite keys in key order, with
			// names as stored in the dictionary.
			sqlText = sqlText+" and c.owner = cc.owner and c.constraint_name = cc.constraint_name "
							 +" and c.constraint_type = 'P' order by cc.position";
			
			curStmt = curConn.prepareStatement(sqlText);
			curStmt.setString(1, tableName.toUpperCase());
			if (!Util.isBlank(schemaName)) {
				curStmt.setString(2, schemaName.toUpperCase());
			}
			curRs = curStmt.executeQuery();
			
			while (curRs.next()) {
				pkList.add(curRs.getString(1));			
			}
			curRs.close();
			curStmt.close();
		}  catch(SQLException se) {
			if (curRs!=null) {
				try {
					curRs.close();
				} catch (Exception er) {
				}
			}
			if (curStmt!=null) {
				try {
					curStmt.close();
				} catch (Exception er) {
				}
			}
			Util_Logger.error(logger, "Detected error in getPkList: "+se.getMessage(), se);
		}
		
	return pkList;
	}
	
	public long getSequence(Connection curConn, String schemaName, String tableName) throws ApplicationException {
		long returnSeq = -1;
		Statement curStmt = null;
		ResultSet curRs = null;
		
		try {     
			curStmt = curConn.createStatement();
			// Each call advances the sequence. -1 remains when no row returns or the query fails.
			curRs = curStmt.executeQuery("select "+getTableReference(schemaName, tableName)+".nextval from dual");
			while (curRs.next()) {
				returnSeq = curRs.getLong(1);
			}
			curRs.close();
			curStmt.close();
		} catch(SQLException se) {
			if (curRs!=null) {
				try {
					curRs.close();
				} catch (Exception er) {
				}
			}
			if (curStmt!=null) {
				try {
					curStmt.close();
				} catch (Exception er) {
				}
			}
			Util_Logger.error(logger, "Detected error in getSequence: "+se.getMessage(), se);
		}
	
		return returnSeq;
	}
	
	public String getCurrentDateTime(){
	    return "sysdate";
	}
	
	@Override
	public String getCurrentUser(){
	    return "USER";
	}
	
	@Override
	public String getNoTable() {
		return "from dual";
	}	

	
	/**
	 * @return Used and total space statistics per tablespace
	 */
	@Override
	public List<DbSpaceStats> getSpaceUsage() throws ApplicationException {
		List<DbSpaceStats> dbList = new ArrayList<DbSpaceStats>();
		Connection curConn = null;
		
		Statement stmt = null;
		ResultSet rs = null;
		try {
			curConn = DbManager.getDbConnection();
			stmt = curConn.createStatement();
			// reserv totals each tablespace's data files using greatest(maxbytes, bytes). An
			// autoextend file counts at its growth limit, and a fixed file, whose maxbytes is 0,
			// counts at its current size. used totals segment bytes. The inner join drops
			// tablespaces that hold no segments, and the query needs read access to the DBA_
			// views.
			rs = stmt.executeQuery("select\n"+
		                           "     used.tablespace_name,\n"+
		                           "     used.bytes as used_bytes,\n"+
		                           "     reserv.maxbytes as max_bytes\n"+
		                           "from\n"+
		                           "    (select tablespace_name, count(1) datafiles, sum(greatest(maxbytes,bytes)) maxbytes, sum(bytes) bytes from dba_data_files group by tablespace_name) reserv,\n"+
		                           "    (select tablespace_name, sum(bytes) bytes from dba_segments group by tablespace_name) used\n"+
		                           " where used.tablespace_name = reserv.tablespace_name"+getTablespaceToReportSQL("and","used.tablespace_name")+" order by 1");
			
		    while(rs.next()) {
		    	DbSpaceStats dbSpace = new DbSpaceStats(rs.getString("tablespace_name"));
		    	dbSpace.setUsedBytes(rs.getLong("used_bytes"));
		    	dbSpace.setTotalBytes(rs.getLong("max_bytes"));
		    	dbList.add(dbSpace);
		    }
		} catch (Exception e) {
			Util_Logger.error(logger, "Error extracting database space statistics: "+e.getMessage(), e);
		} finally {
			DbManager.freeDbConnection(curConn, stmt, rs);
		}
	    return dbList;
	}
	
	@Override
	public String getSqlDate(Date passedDate) {
		return getSqlDate(Util.dateToStr(passedDate, getJavaDateFormat()));
	}
	
	@Override
	public String getSqlDate(String passedDate) {
		// The value is quoted into the SQL as given, so passedDate X yields to_date('X','<db
		// pattern>').
		return "to_date('"+passedDate+"','"+getDbDateFormat()+"')";
	}
	
	@Override
	public String concatStr(String string1, String string2) {
		return "CONCAT("+string1+","+string2+")";
	}
	
	/**
	 * Obtain column date format. 
	 */		
	@Override
	public String getDateFieldFormat(DbHandlerField curField) {
		String formatStr = null;
		// startsWith matches Oracle type names that embed precision or zone, such as TIMESTAMP(6)
		// WITH TIME ZONE. Other types return null.
		if (curField.getFieldType().equalsIgnoreCase("DATE")) {
			formatStr = getJavaDateFormat();
		} else if (curField.getFieldType().startsWith("TIMESTAMP")) {
			formatStr = getJavaTimestampFormat();
		}
		return formatStr;
	}
	
	@Override
	public DbPreparedStatementParam getSqlPreparedStatementFormat(DbHandlerField curField) {
		// Every value is bound as VARCHAR and converted in SQL: NUMBER through to_number, DATE and
		// TIMESTAMP with their configured patterns, and CHAR padded to the column length. A null
		// field or other type gets a bare placeholder.
		if (curField==null)
			return new DbPreparedStatementParam("?", Types.VARCHAR); 
		else if (curField.getFieldType().equalsIgnoreCase("NUMBER")) 
			return new DbPreparedStatementParam("to_number(?)", Types.VARCHAR);
		else if (curField.getFieldType().equalsIgnoreCase("DATE"))
			return new DbPreparedStatementParam("to_date(?,'" + getDbDateFormat()+"')", Types.VARCHAR);
		else if (curField.getFieldType().startsWith("TIMESTAMP"))
			return new DbPreparedStatementParam("to_timestamp(?,'" + getDbTimestampFormat()+"')", Types.VARCHAR);
		else if (curField.getFieldType().equalsIgnoreCase("CHAR"))
			return new DbPreparedStatementParam(rightPad("?", curField.getDataLength()), Types.VARCHAR);
		else
			return new DbPreparedStatementParam("?", Types.VARCHAR);
	}
	
	/**
	 * Verify database connection
	 * 
	 * @return True if valid
	 */
	public boolean isValid(Connection curConn) {
		boolean result = false;
		if (curConn!=null) {
			Statement curStmt = null;
			
			try {
				curStmt = curConn.createStatement();
				// DUAL gives a one-row query that any live session can run. A null connection, or
				// any exception (logged as a warning), gives false.
				curStmt.executeQuery("select 1 from dual");
				curStmt.close();
				result = true;
			} catch (Exception e) {
				Util_Logger.warning(logger, "Error on SQL connection: "+e.getMessage(), e);
				if (curStmt!=null) {
					try{curStmt.close();} catch (Exception e2){}
				}
			}  
		}
		return result;
	}
	
	@Override
	public String ifNull(String fieldName, String defValue) {
		return "NVL("+fieldName+","+defValue+")";
	}
	
	private String rightPad(String fieldName, int length) {
		// Oracle's RPAD pads with blanks when no pad character is given, so 'AB' to length 5
		// becomes 'AB   '.
		return "RPAD("+fieldName+","+length+")";
	}
	
	@Override
	public String getSqlRowLimited(String selectList, String orderBy, int numRows) {
		// ROWNUM is assigned before ORDER BY within one query block, so the ordering runs in a
		// subquery and the outer query keeps its first numRows rows. selectList must include the
		// FROM and WHERE parts.
		return "SELECT * from (SELECT "+selectList+" ORDER BY "+orderBy+" ) where rownum <= "+numRows;
	}

	@Override
	public String getBitOperator(String field1Name, String field2Name) {
		// Oracle has no bitwise & operator, so the BITAND function is used.
		return "bitand("+field1Name+","+field2Name+")";
	}

	/**
	 * Integer division: a roundInterval of 15 gives 96 slots per day, and a roundInterval of 0
	 * throws ArithmeticException.
	 */
	@Override
	/**Round up will always round up the time to the nearest "roundInterval" (in minutes)*/
	public String getSqlDateRoundUp(String fieldName, int roundInterval) {
		
		//24x60 minutes in a day / roundInterval
		int numInDay = (24*60)/roundInterval;
		
		// Casting to DATE drops fractional seconds, so the subtraction below returns a plain
		// number of days.
		fieldName = "cast("+fieldName+" as DATE)";
		
		// The time of day, as a fraction of a day, is multiplied by numInDay, raised to the next
		// whole slot, then divided back and added to midnight. For 10:07 with roundInterval 15:
		// 607/1440*96 = 40.47, CEIL gives 41, and 41/96 of a day is 615 minutes, so 10:15. An
		// exact 10:15 stays 10:15.
		return "CEIL(("+fieldName+" - trunc("+fieldName+")) * "+numInDay+" )/"+numInDay+" + trunc("+fieldName+")";
	}
	
	@Override
	public String getSqlDateDiffInSecs(String basisDate, String compareDate) {
		// Subtracting two timestamps gives an INTERVAL DAY TO SECOND whose parts are scaled to
		// seconds and summed. For example, 1 day 2 hours 3 minutes 4.5 seconds gives
		// 86400+7200+180+4.5 = 93784.5. String arguments are parsed under the session
		// NLS_TIMESTAMP_FORMAT.
		return "(("+
				"extract(day from (to_timestamp("+compareDate+")-to_timestamp("+basisDate+"))))*24*60*60+"+ //Number of days (transformed to seconds)
				"(extract(hour from (to_timestamp("+compareDate+")-to_timestamp("+basisDate+"))))*60*60+"+  //Number of hours (transformed to seconds)
				"(extract(minute from (to_timestamp("+compareDate+")-to_timestamp("+basisDate+"))))*60+"+   //Number of minutes (as seconds)
				 "extract(second from (to_timestamp("+compareDate+")-to_timestamp("+basisDate+")))"+    	  //Number of seconds
				")";
	}
	
	@Override
	public String getSqlDateAdd(String dateExpression, String intervalExpression, int fieldId) throws Exception {
		// Oracle date arithmetic counts in days, so the interval is divided down to a fraction of
		// a day: 6 hours becomes 6/24 = 0.25. Parenthesising intervalExpression divides a sum such
		// as a+b as a whole. Unsupported fields throw.
		switch (fieldId) {
			case Calendar.DATE:
				return "("+dateExpression+" + ("+intervalExpression+"))";
			case Calendar.HOUR_OF_DAY:
				return "("+dateExpression+" + ("+intervalExpression+"/24))";
			case Calendar.MINUTE:
				return "("+dateExpression+" + ("+intervalExpression+"/1440))"; // 24 hours x 60 minutes = 1440
			case Calendar.SECOND:
				return "("+dateExpression+" + ("+intervalExpression+"/86400))"; // 24 hours x 60 minutes x 60 secs= 86400
			default:
				throw new Exception("Unsupported operation getSqlDateAdd for Calendar field ID " +fieldId);
		}
	}
	
	@Override
	public String getScriptDelimiter() {
		// Oracle scripts end statements with a slash on its own line, since PL/SQL blocks contain
		// semicolons.
		return "/";
	}
	
}
