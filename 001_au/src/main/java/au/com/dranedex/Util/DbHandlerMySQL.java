/*
 * Supplies the MySQL dialect for the shared DbHandler contract. It reads column and primary-key
 * metadata from information_schema, fetches sequence values by calling a stored function, and
 * returns SQL fragments that callers splice into larger statements: dates, casts, padding, row
 * limits and date arithmetic. The metadata and sequence methods work on a caller-owned Connection
 * and close only the statements and result sets they open. They log SQL failures and return an
 * empty result or -1 instead of throwing. getSpaceUsage borrows its own connection from DbManager
 * and hands it back. Fragment builders put their arguments into the SQL text as given.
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

public class DbHandlerMySQL extends DbHandler {
	
	private static Logger logger = LoggerFactory.getLogger(DbHandlerMySQL.class);
		
	public DbHandlerMySQL(DatabaseConfig map, String defSchemaName, String defTableSchema) throws ApplicationException {
		super(map, defSchemaName, defTableSchema);
	}
	
	@Override
	public void afterConnect(Connection curConn) throws SQLException {
		Statement curStmt = null;
		try {   
			// Only the isolation level is set. READ COMMITTED lets each statement see rows
			// committed by other sessions, instead of the REPEATABLE READ snapshot that InnoDB
			// uses by default. A failure here reaches the caller as SQLException.
			curConn.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
		} finally {
			if (curStmt!=null) {
				try {
					curStmt.close();
				} catch (Exception er) {
				}
			}
		}
	}
	
	@Override
	public Map<String, DbHandlerField> getColumnList(Connection curConn, String schemaName, String tableName) throws ApplicationException{
		
		Map<String, DbHandlerField> columnMap = new HashMap<String, DbHandlerField>();
		PreparedStatement curStmt = null;
		ResultSet curRs = null;
		try {     
			// IFNULL takes numeric_precision for numeric columns and character_maximum_length for
			// character ones. For types with neither, such as DATETIME, getInt later reads the
			// null as 0. The schema filter and its second placeholder are added only when
			// schemaName is not blank, so without it every schema that has a table of that name
			// contributes rows.
			curStmt = curConn.prepareStatement("SELECT column_name,data_type ,"
							 +"IFNULL(numeric_precision,character_maximum_length) as length "
							 +",numeric_scale "
		             	 	 +"FROM information_schema.COLUMNS C where lower(table_name) = ?"
		             	 	 +(Util.isBlank(schemaName)?"":" and lower(table_schema) = ?")
		             	 	 +" order by ordinal_position");
			curStmt.setString(1, tableName.toLowerCase());
			if (!Util.isBlank(schemaName)) {
				curStmt.setString(2, schemaName.toLowerCase());
			}
			curRs = curStmt.executeQuery();
			
			while (curRs.next()) {
				// Position is the map size before the insert, which gives a zero-based index in
				// ordinal_position order. A null numeric_scale reads as 0.
				DbHandlerField field = new DbHandlerField(curRs.getString(1),	//column name
										curRs.getString(2),						//data_type
										maptoFieldTypeId(curRs.getString(2)),	//type
										curRs.getInt(3),						//length
										curRs.getInt(4),						//scale,
										columnMap.size());						//position
				// Keys are upper-cased so callers can look up columns without knowing the stored
				// case.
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
			// The exception is logged, not rethrown, so a failed query yields the columns read so
			// far, possibly none.
			Util_Logger.error(logger, "Detected error in getColumnList: "+se.getMessage(), se);
		}
		
		return columnMap;
	}
	
	public List<String> getPkList(Connection curConn, String schemaName, String tableName) throws ApplicationException {
		
		List<String> pkList = new ArrayList<String>();
		PreparedStatement curStmt = null;
		ResultSet curRs = null;
		try {     
			// Same lookup as getColumnList, limited to column_key = 'PRI'. Ordering by
			// ordinal_position returns key columns in table order.
			curStmt = curConn.prepareStatement("SELECT column_name,data_type ,"
							 			 +"IFNULL(numeric_precision,character_maximum_length) as length "
										 +"FROM information_schema.COLUMNS C where lower(table_name) = ?"
										 +(Util.isBlank(schemaName)?"":" and lower(table_schema) = ?")
										 +" and column_key = 'PRI' order by ordinal_position");
			curStmt.setString(1, tableName.toLowerCase());
			if (!Util.isBlank(schemaName)) {
				curStmt.setString(2, schemaName.toLowerCase());
			}
			curRs = curStmt.executeQuery();
			
			while (curRs.next()) {
				String pkName = curRs.getString(1);
				if (pkName!=null) {
					pkList.add(pkName.toUpperCase());
				}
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
			// The reference from getTableReference is called as a stored function with no
			// arguments. The first column of the last row becomes the value; -1 remains when no
			// row returns or the call fails.
			curRs = curStmt.executeQuery("select "+getTableReference(schemaName, tableName)+"()");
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
	    return "NOW()";
	}
	
	@Override
	public String getCurrentUser(){
	    return "CURRENT_USER()";
	}
	
	@Override
	public String getNoTable() {
		return "from dual";
	}

	
	/**
	 * @return Used space statistics of the current database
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
			// Sums data and index bytes over all tables of the connection's current database,
			// grouped so that at most one row comes back. getTablespaceToReportSQL may append a
			// further condition joined with and. Only used bytes are set.
			rs = stmt.executeQuery("SELECT DATABASE() AS db_name, SUM(data_length + index_length) AS used_bytes"
			                     +" FROM information_schema.TABLES"
			                     +" where table_schema = DATABASE()"
			                     +getTablespaceToReportSQL("and", "DATABASE()")
			                     +" group by DATABASE() order by DATABASE()");
			
		    while(rs.next()) {
		    	DbSpaceStats dbSpace = new DbSpaceStats(rs.getString("db_name"));
		    	dbSpace.setUsedBytes(rs.getLong("used_bytes"));
		    	dbList.add(dbSpace);
		    }
		} catch (Exception e) {
			Util_Logger.error(logger, "Error extracting database space statistics: "+e.getMessage(), e);
		} finally {
			// Runs on both success and failure, returning the borrowed connection and closing stmt
			// and rs.
			DbManager.freeDbConnection(curConn, stmt, rs);
		}
	    return dbList;
	}
	
	@Override
	public String getSqlDate(Date passedDate) {
		// The Date is formatted with the Java pattern and parsed back in SQL with the database
		// pattern, so both configured patterns must describe the same layout.
		return getSqlDate(Util.dateToStr(passedDate, getJavaDateFormat()));
	}
	
	@Override
	public String getSqlDate(String passedDate) {
		return "str_to_date('"+passedDate+"','"+getDbDateFormat()+"')";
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
		// Only DATETIME and TIMESTAMP get a pattern; any other type, including DATE, returns null.
		if (curField.getFieldType().equalsIgnoreCase("DATETIME")) {
			formatStr = getJavaDateFormat();
		} else if (curField.getFieldType().equalsIgnoreCase("TIMESTAMP")) {
			formatStr = getJavaTimestampFormat();
		}
		return formatStr;
	}
	
	private boolean isDateField(DbHandlerField curField) {
		return(curField.getFieldType().equalsIgnoreCase("TIMESTAMP") || curField.getFieldType().equalsIgnoreCase("DATETIME"));
	}
	
	@Override
	public DbPreparedStatementParam getSqlPreparedStatementFormat(DbHandlerField curField) {
		// Every parameter is bound as VARCHAR and converted in SQL by the wrapping expression.
		// Both date types use the date pattern. DECIMAL with length 10 and scale 2 becomes cast(?
		// as DECIMAL(10,2)). CHAR pads with spaces to the column length, so 'AB' for CHAR(5)
		// becomes 'AB   '. A null field gets a bare placeholder.
		if (curField==null)
			return new DbPreparedStatementParam("?", Types.VARCHAR); 
		else if (isDateField(curField))
			return new DbPreparedStatementParam("str_to_date(?,'" + getDbDateFormat()+"')", Types.VARCHAR);
		else if (curField.getFieldType().equalsIgnoreCase("DECIMAL")) 
			return new DbPreparedStatementParam("cast(? as DECIMAL("+
										curField.getDataLength()+","+curField.getDataScale()+"))", Types.VARCHAR);
		else if (curField.getFieldType().equalsIgnoreCase("INT"))
			return new DbPreparedStatementParam("cast(? as SIGNED)", Types.VARCHAR);
		else if (curField.getFieldType().equalsIgnoreCase("CHAR"))
			return new DbPreparedStatementParam(rightPad("?", curField.getDataLength()), Types.VARCHAR);
		else
			return new DbPreparedStatementParam("?", Types.VARCHAR);
	}
	
	@Override
	public boolean isValid(Connection curConn) {
		boolean result = false;
		if (curConn!=null) {
			Statement curStmt = null;
			
			try {
				// The connection counts as valid only if a trivial query runs. A null connection,
				// or any exception (logged as a warning), gives false.
				curStmt = curConn.createStatement();
				curStmt.executeQuery("select NOW()");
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
		return "IFNULL("+fieldName+","+defValue+")";
	}
	
	private String rightPad(String fieldName, int length) {
		// MySQL's RPAD requires the pad character, so a single space is passed explicitly.
		return "RPAD("+fieldName+","+length+",' ')";
	}

	@Override
	public String getSqlRowLimited(String selectList, String orderBy, int numRows) {
		// LIMIT 0,n skips no rows and returns at most n. selectList carries everything between
		// SELECT and ORDER BY, including FROM and WHERE.
		return "SELECT "+selectList+" ORDER BY "+orderBy+" LIMIT 0,"+numRows ;
	}

	@Override
	public String getBitOperator(String field1Name, String field2Name) {
		return "("+field1Name+" & "+field2Name+")";
	}

	/**
	 * The inner date_add subtracts time_to_sec to reach midnight of the same day, and the outer
	 * one adds whole intervals. For 10:07:30 with roundInterval 5: time_to_sec is 36450,
	 * floor(36449/300)+1 = 122, and 122*5 = 610 minutes gives 10:10. Subtracting 1 keeps exact
	 * boundaries fixed: 10:10:00 gives floor(36599/300)+1 = 122, and midnight gives
	 * floor(-1/300)+1 = 0.
	 */
	@Override
	/**Round up will always set the date to the end of the interval passed*/
	public String getSqlDateRoundUp(String fieldName, int roundInterval) throws Exception{
		//This expression will round the date to the nearest (5,10,15) minutes
		//date_add(date_add(field_name, INTERVAL -(time_to_sec(field_name)%(5*60)) SECOND), 
		//		   INTERVAL 5 MINUTE)
		//From the second to round to the nearest minute...
		//date_add(field_name, INTERVAL -(time_to_sec(field_name)%(1*60)) SECOND)
		
		//To round up, we should
		//a) verify whether the number of seconds to round down is = zero
		//b) if not compute the round down plus the require round up period
		//final result...
		return "date_add(date_add("+fieldName+", INTERVAL -time_to_sec("+fieldName+") SECOND), "
			  +"INTERVAL (floor((time_to_sec("+fieldName+")-1)/("+roundInterval+"*60))+1)*"
			  +roundInterval+" MINUTE)";
	}
	
	@Override
	public String getSqlDateDiffInSecs(String basisDate, String compareDate) {
		// The microsecond difference divided by 1000000 keeps fractions, so timestamps 1.5 seconds
		// apart give 1.5. The result is positive when compareDate is later.
		return "TIMESTAMPDIFF(MICROSECOND,"+basisDate+","+compareDate+")/1000000";
	}
	
	@Override
	public String getSqlDateAdd(String dateExpression, String intervalExpression, int fieldId) throws Exception {
		// Maps the Calendar field to a MySQL INTERVAL unit; intervalExpression may be any SQL
		// expression. Other fields, such as Calendar.MONTH, throw.
		switch (fieldId) {
			case Calendar.DATE:
				return "DATE_ADD("+dateExpression+", INTERVAL "+intervalExpression+" DAY)";
			case Calendar.HOUR_OF_DAY:
				return "DATE_ADD("+dateExpression+", INTERVAL "+intervalExpression+" HOUR)";
			case Calendar.MINUTE:
				return "DATE_ADD("+dateExpression+", INTERVAL "+intervalExpression+" MINUTE)";
			case Calendar.SECOND:
				return "DATE_ADD("+dateExpression+", INTERVAL "+intervalExpression+" SECOND)";
			default:
				throw new Exception("Unsupported operation getSqlDateAdd for Calendar field ID " +fieldId);
		}
	}

}
