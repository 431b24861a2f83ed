package au.com.dranedex.Util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DB Handler Class for Microsoft SQL Server Azure Database
 */
public class DbHandlerSqlServerAzure extends DbHandler {
    
    private static Logger logger = LoggerFactory.getLogger(DbHandlerSqlServerAzure.class);

    /**
     * Create new DB handler for Microsoft SQL Server Azure database
     * @param dbCfg Database connection configuration
     * @param schemaName Schema name
     * @param tableName Table name
     * @throws ApplicationException
     */
    public DbHandlerSqlServerAzure(DatabaseConfig dbCfg, String schemaName, String tableName) throws ApplicationException {
        super(dbCfg, schemaName, tableName);
    }

    @Override
    public void afterConnect(Connection sql) throws SQLException {
        Statement sqlStmt = null;
        // Set the session date format to the configured database date format
        try {
            sqlStmt = sql.createStatement();
            // Date literals and the convert(...) casts read day and month order from this setting.
            // A failure is neither logged nor thrown, and the server default stays.
            sqlStmt.execute("SET DATEFORMAT " + getDbDateFormat());
            sqlStmt.close();
        } catch (Exception ex) {
            if (sqlStmt != null) {
                try{ sqlStmt.close() ;} catch(Exception stmt) {};
            }
        }
    }

    @Override
    public Map<String,DbHandlerField> getColumnList( Connection sql, String schemaName, String tableName  ) throws ApplicationException {
        Map<String,DbHandlerField> colList = new HashMap();
        Statement sqlStmt = null;
        ResultSet sqlRs = null;
        try {
            // Below SQL extracts the metadata for the target table
            String qry =  "SELECT Col.COLUMN_NAME ," +
                    "Col.DATA_TYPE ," +
                    "ISNULL(Col.CHARACTER_MAXIMUM_LENGTH,Col.NUMERIC_PRECISION) as LENGTH ," +
                    "ISNULL(Col.NUMERIC_SCALE,Col.DATETIME_PRECISION) as PRECISION " +
                    "from  INFORMATION_SCHEMA.COLUMNS Col " +
                    "where\tupper(Col.Table_Name) = '"+tableName.toUpperCase().replace("'", "''")+"' " +
                    "ORDER BY Col.ORDINAL_POSITION";
            // Columns are matched on the upper-cased table name in every schema, so same-named
            // tables in two schemas merge into one map. The single quote is doubled so the name
            // stays inside the literal. LENGTH falls back to numeric precision and PRECISION to
            // datetime precision, so datetime2(3) reports 3. A NULL in both reads as 0.
            sqlStmt = sql.createStatement();
            sqlRs = sqlStmt.executeQuery(qry);

            // Extract the column metadata
            while (sqlRs.next()) {
                DbHandlerField dbField = new DbHandlerField(
                    sqlRs.getString(1),
                    sqlRs.getString(2),
                    maptoFieldTypeId(sqlRs.getString(2)),
                    sqlRs.getInt(3),
                    sqlRs.getInt(4),
                    colList.size() // Running total of the columns read so far
                );
                // Keys are upper-cased, and a later column with the same name, such as one from
                // another schema's table, replaces the earlier entry.
                colList.put(dbField.getFieldName().toUpperCase(),dbField);
            }
            sqlRs.close() ;
            sqlStmt.close();
        } catch (SQLException exp) {
            if (sqlRs != null) {
                try{ sqlRs.close() ;} catch(Exception r) {};
            }
            if (sqlStmt != null) {
                try{ sqlStmt.close() ;} catch(Exception r) {};
            }
            // Errors are logged, not thrown, and the caller gets the columns read so far, possibly
            // none.
            Util_Logger.error(logger,"Detected error in getColumnList: " + exp.getMessage(),exp);
        }
        return colList;
    }

    /**
     * Get primary key columns for the database for the target table
     * @param sql Open SQL Connection to use
     * @param schemaName Target schema name
     * @param tableName Target table name from which the Primary key list will be extracted
     * @return List of primary key columns for the table
     * @throws ApplicationException
     */
    @Override
    public List<String> getPkList( Connection sql, String schemaName, String tableName ) throws ApplicationException {
        List<String> pkList = new ArrayList();
        Statement sqlStmt = null;
        ResultSet sqlRs = null;
        try {
            // This SQL matches the primary key columns by table name only; the schema name is not used.
            String qry =  " SELECT Col.COLUMN_NAME " +
                    "from\tINFORMATION_SCHEMA.TABLE_CONSTRAINTS Tab," +
                    "\tINFORMATION_SCHEMA.KEY_COLUMN_USAGE Col " +
                    "WHERE\tCol.Constraint_Name = Tab.Constraint_Name" +
                    "\tAND Col.Table_Name = Tab.Table_Name" +
                    "\tAND Constraint_Type = 'PRIMARY KEY'" +
                    "\tAND upper(Col.Table_Name) = '"+tableName.toUpperCase().replace("'", "''")+"' " +
                    "ORDER BY\tCol.ORDINAL_POSITION";
            // A PRIMARY KEY constraint exists only on tables, so a view gets an empty list here.
            // Constraint and table names are joined without schema, and ORDINAL_POSITION keeps the
            // key column order.
            sqlStmt = sql.createStatement();
            sqlRs = sqlStmt.executeQuery(qry);
            while (sqlRs.next()) {
                pkList.add(sqlRs.getString(1).toUpperCase());
            }

            sqlRs.close();
            sqlStmt.close();
        } catch (SQLException exp) {
            if (sqlRs != null) {
                try{ sqlRs.close() ;} catch(Exception r) {};
            }
            if (sqlStmt != null) {
                try{ sqlStmt.close() ;} catch(Exception r) {};
            }
            Util_Logger.error(logger,"Detected error in getPkList: " + exp.getMessage(),exp);
        }
        return pkList;
    }

    @Override
    /*
     * Get the value of the sequence from the database
     */
    public long getSequence( Connection sql, String schemaName, String tableName  ) throws ApplicationException {
        long nextValue = -1L;
        Statement sqlStmt = null;
        ResultSet sqlRs = null;
        try {
            sqlStmt = sql.createStatement();
            // NEXT VALUE FOR takes a new number on every call. The method returns -1 when the
            // query fails or returns no row.
            sqlRs = sqlStmt.executeQuery("SELECT NEXT VALUE FOR "+getTableReference(schemaName,tableName));
            while (sqlRs.next()) {
                nextValue = sqlRs.getLong(1);
            }
            sqlRs.close();
            sqlStmt.close();
        } catch (SQLException exp) {
            if (sqlRs != null) {
                try{ sqlRs.close() ;} catch(Exception r) {};
            }
            if (sqlStmt != null) {
                try{ sqlStmt.close() ;} catch(Exception r) {};
            }
            Util_Logger.error(logger,"Detected error in getSequence: " + exp.getMessage(),exp);
        }
        return nextValue;
    }

    @Override
    public String getCurrentDateTime() {
        return "GETDATE()";
    };

    @Override
    public String getCurrentUser() {
        return "SUSER_SNAME()";
    };

    @Override
    public String getNoTable() {
        return "";
    };

    @Override
    public List<DbSpaceStats> getSpaceUsage() throws ApplicationException {
        List<DbSpaceStats> dbStatsList = new ArrayList();
        Connection sql = null;
        Statement sqlStmt = null;
        ResultSet sqlRs = null;
        try {
            // The connection comes from DbManager rather than a caller. The finally block passes
            // it, the statement and the result set to freeDbConnection.
            sql = DbManager.getDbConnection();
            sqlStmt = sql.createStatement();
            // reserved_page_count is in 8 KB pages, hence *8192, so 1280 pages give 10,485,760
            // bytes. The result is one row named after the database, not a filegroup.
            sqlRs = sqlStmt.executeQuery("SELECT\n" +
                                             "\tdb_name() as database_name, t1.used_bytes, t2.max_bytes\n" +
                                             "FROM\n" +
                                             "\t(SELECT TOP 1 SUM(reserved_page_count) * 8192 as used_bytes FROM sys.dm_db_partition_stats) t1,\n" +
                                             "\t(SELECT DATABASEPROPERTYEX(DB_NAME(), 'MaxSizeInBytes') as max_bytes) t2" + getTablespaceToReportSQL("where","db_name()") +
                                             " order by db_name()");

            while (sqlRs.next()) {
                DbSpaceStats dbStats = new DbSpaceStats(sqlRs.getString("database_name").toUpperCase());
                dbStats.setUsedBytes(sqlRs.getLong("used_bytes"));
                // MaxSizeInBytes is stored as returned, with no check for zero or negative values.
                dbStats.setTotalBytes(sqlRs.getLong("max_bytes"));
                dbStatsList.add(dbStats);
            }
        } catch(Exception exp) {
            Util_Logger.error(logger,"Error extracting database space statistics: "+exp.getMessage(),exp);
        } finally {
            DbManager.freeDbConnection(sql, sqlStmt, sqlRs);
        }
        return dbStatsList;
    }

    @Override
    public String getSqlDate( java.util.Date forDate ) {
        return getSqlDate(Util.dateToStr(forDate, getJavaDateFormat()));
    };

    @Override
    public String getSqlDate( String forDate ) {
        return "convert(datetime,'"+forDate+"')";
    };

    @Override
    public String concatStr( String str1, String str2) {
        return "CONCAT("+str1+","+str2+")";
    };

    @Override
    public String getDateFieldFormat(DbHandlerField dbFld) {
        if (dbFld.getFieldType().equalsIgnoreCase("DATETIME")) {
            return (getJavaTimestampFormat());
        } else if (dbFld.getFieldType().equalsIgnoreCase("DATETIME2")) {
            return (getJavaTimestampFormat());
        } else if (dbFld.getFieldType().equalsIgnoreCase("DATE")) {
            return (getJavaDateFormat());
        } else if (dbFld.getFieldType().equalsIgnoreCase("TIMESTAMP")) {
            return (getJavaTimestampFormat());
        }
        return(null);
    }

    /**
     * Is the target field a date field ?
     * @param dbFld Target DB Column
     * @return true or false depending if the DB Column is a date field
     */
    private boolean isDateField(DbHandlerField dbFld) {
        if (
                dbFld.getFieldType().equalsIgnoreCase("TIMESTAMP") ||
                dbFld.getFieldType().equalsIgnoreCase("DATETIME") ||
                dbFld.getFieldType().equalsIgnoreCase("DATETIME2") ||
                dbFld.getFieldType().equalsIgnoreCase("DATE")) {
            return(true);
        } else return(false);
    }

    /**
     * Get the format of the date field within the Prepared statement
     * @param dbFld Target column from the target table
     * @return Format of the Date field
     */
    private String getSqlPreparedStatementDateFormat(DbHandlerField dbFld) {
        if (dbFld.getFieldType().equalsIgnoreCase("DATETIME2")) {
            // The scale here comes from DATETIME_PRECISION, so datetime2(7) keeps seven fractional
            // digits.
            return ("convert(datetime2("+dbFld.getDataScale()+"),?)");
        } else if (dbFld.getFieldType().equalsIgnoreCase("DATE")) {
            return ("convert(date,?)");
        }
        return ("convert(datetime,?)");
    }

    @Override
    public DbPreparedStatementParam getSqlPreparedStatementFormat(DbHandlerField dbFld) {
        // Every parameter is bound as VARCHAR, and the SQL around the ? converts it on the server.
        if (dbFld == null) {
            return new DbPreparedStatementParam ("?",Types.VARCHAR);  // Default as this is unknown field type.
        } else if (isDateField(dbFld)) {
            return new DbPreparedStatementParam (getSqlPreparedStatementDateFormat(dbFld),Types.VARCHAR);
        } else if (dbFld.getFieldType().equalsIgnoreCase("CHAR")) {
            // char(n) pads with spaces and cuts longer values, so 'AB' against char(5) becomes 'AB
            // '.
            return new DbPreparedStatementParam (rightPad("?",dbFld.getDataLength()),Types.VARCHAR);
        } else if (dbFld.getFieldType().equalsIgnoreCase("DECIMAL")) {
            // Passing through FLOAT lets exponent forms such as 1.5E3 convert, but keeps only
            // about 15 significant digits.
            return new DbPreparedStatementParam ("CAST(CAST(? as FLOAT) AS DECIMAL("+dbFld.getDataLength()+","+dbFld.getDataScale()+"))", Types.VARCHAR);
        } else if (dbFld.getFieldType().equalsIgnoreCase("NUMERIC")) {
            return new DbPreparedStatementParam ("CAST(CAST(? as FLOAT) AS NUMERIC("+dbFld.getDataLength()+","+dbFld.getDataScale()+"))", Types.VARCHAR);
        }
        return new DbPreparedStatementParam ("?",Types.VARCHAR);  // Default as this is unknown field type.
    }

    @Override
    /**
     * Check whether the connection to the DB is valid by running a simple query
     */
    public boolean isValid(Connection sql) {
        boolean connOpen = false;
        if (sql != null) {
            Statement sqlStmt = null;
            // The connection is valid if a trivial query can be executed on it
            try {
                sqlStmt = sql.createStatement();
                sqlStmt.executeQuery("select getdate()");
                sqlStmt.close();
                connOpen = true;
            } catch (Exception ex) {
                Util_Logger.warning(logger,"Error on SQL connection: "+ex.getMessage(),ex);
                if (sqlStmt != null) {
                    try{ sqlStmt.close() ;} catch(Exception r) {};
                }
            }
        }
        return connOpen;
    }

    @Override
    public String ifNull(String expr, String defaultVal) {
        return "ISNULL("+expr+","+defaultVal+")";
    }

    /**
     * Right pad the target column with spaces to the target length.
     * This method is used for SQL Server CHAR (n) fields.
     * @param field Target field from the table
     * @param desiredLength Target length of the padded field
     * @return Right pad string SQL phrase
     */
    private String rightPad(String field, int desiredLength) {
        return "cast("+field+" as char("+desiredLength+"))";
    }

    @Override
    public String getSqlRowLimited(String query, String orderByFields, int maxRows) {
        // query is the text after SELECT, so "a FROM t" with "a" and 10 gives "SELECT TOP 10 a
        // FROM t ORDER BY a".
        return "SELECT TOP "+maxRows+" "+query+" ORDER BY "+orderByFields;
    }

    @Override
    public String getBitOperator(String columnName, String  bitValue) {
        return("("+columnName+" & "+bitValue+")");
    }

    @Override
    public String getSqlDateRoundUp(String dateVar, int timeInterval) {
        // Rounds up to the next multiple of timeInterval minutes from 1900-01-01, and the
        // one-second step back keeps exact boundaries. With 15, 10:07 gives 10:15 and 10:15:00
        // stays 10:15. timeInterval must be positive.
        return "DATEADD(MINUTE, "+timeInterval+" + FLOOR(DATEDIFF(MINUTE, 0, DATEADD(SECOND,-1,"+dateVar+")) / "+timeInterval+") * "+timeInterval+", 0)";
    }

    @Override
    public String getSqlDateDiffInSecs(String startDate, String endDate) throws Exception {
        // DATEDIFF_BIG returns bigint and the division by 1000 truncates toward zero, so 1999 ms
        // gives 1. For 10:00:00.900 to 10:00:01.100 it gives 0, where a count of second boundaries
        // would give 1.
        return "DATEDIFF_BIG(millisecond,"+startDate+","+endDate+")/1000";
    }

    @Override
    public String getSqlDateAdd(String startDate, String timeToAdd, int calendarField) throws Exception {
        // Only these four Calendar fields are handled. Calendar.HOUR, MONTH and the rest throw.
        switch(calendarField) {
            case Calendar.SECOND:
                return "DATEADD(second,"+timeToAdd+","+startDate+")";
            case Calendar.MINUTE:
                return "DATEADD(minute,"+timeToAdd+","+startDate+")";
            case Calendar.HOUR_OF_DAY:
                return "DATEADD(hour,"+timeToAdd+","+startDate+")";
            case Calendar.DAY_OF_MONTH:
                return "DATEADD(day,"+timeToAdd+","+startDate+")";
            default:
                throw new Exception("Unsupported operation getSqlDateAdd for Calendar field ID "+calendarField);
        }
    }

    @Override
    public String getScriptDelimiter() {
        // "go" is the batch separator read by SQL Server client tools, not a T-SQL statement.
        return "go";
    }

}
