package au.com.dranedex.Util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Database handler for PostgreSQL database
 */
public class DbHandlerPostgreSQL extends DbHandler {
    
    private static Logger logger = LoggerFactory.getLogger(DbHandlerPostgreSQL.class);
    
    public DbHandlerPostgreSQL(DatabaseConfig logonInfo, String logonUser, String logonPwd) throws ApplicationException  {
        super(logonInfo, logonUser, logonPwd);
    }
    
    /**
     * method to run any actions after the connection to the database is made
     * @param con  JDBC connection to database
     * @throws SQLException 
     */
    @Override
    public void afterConnect(Connection con) throws SQLException {
        // dummy function as no actions for PostgreSQL to execute
    }
     
    /**
     *  method to map the column data type in database to the java.sql.Types value
     * @param columnType    column data type in database
     * @return java.sql.Types data type for the column
     */
    @Override
    public int maptoFieldTypeId(String columnType) {
        // Keys are catalog udt_name values, compared ignoring case. Every unlisted type, such as
        // date or text, maps to VARCHAR.
        if (columnType.equalsIgnoreCase("numeric")) {
            return java.sql.Types.DECIMAL;
        } else if (columnType.equalsIgnoreCase("timestamp")) {
            return java.sql.Types.TIMESTAMP; 
        } else if (columnType.equalsIgnoreCase("int2")) {
            return java.sql.Types.INTEGER;
        } else if (columnType.equalsIgnoreCase("int4")) {
            return java.sql.Types.INTEGER;
        } else if (columnType.equalsIgnoreCase("int8")) {
            return java.sql.Types.INTEGER;
        } else if (columnType.equalsIgnoreCase("bpchar")) {
            return java.sql.Types.CHAR;
        } else {
            return java.sql.Types.VARCHAR;
        }
    }

    /**
     *  method to retrieve the list of columns in a table
     * @param con   JDBC connection to database
     * @param owner owner of table
     * @param table table name to get column list from
     * @return  map of DbHandlerField definition for table
     * @throws ApplicationException
     */
    @Override
    public Map<String, DbHandlerField> getColumnList(Connection con, String owner, String table) 
            throws ApplicationException {
                
        Map<String, DbHandlerField> fields = new HashMap<>();
        
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = con.createStatement();
            // Column and type names are upper-cased so map keys and type checks compare without
            // regard to case. udt_name gives internal names such as int4 and bpchar, which
            // maptoFieldTypeId expects. The filter is on table name only; owner is not used in
            // this query.
            String sqlStmt = "SELECT upper(column_name) as column_name,upper(udt_name) as data_type,"
                    + "character_maximum_length as data_length,"
                    + "numeric_scale FROM information_schema.columns "
                    + "  WHERE upper(table_name) = '" + table.toUpperCase() + "' order by ordinal_position";
            
            rs = stmt.executeQuery(sqlStmt);
            while (rs.next()) {
                // fields.size() before the put gives each column its zero-based position in
                // ordinal order. getInt returns 0 for SQL NULL, so a numeric column with no
                // character length gets length 0.
                DbHandlerField field = new DbHandlerField(rs.getString(1), rs.getString(2), maptoFieldTypeId(rs.getString(2)), rs.getInt(3), rs.getInt(4), fields.size());
                
                // A repeated column name replaces the earlier entry under the same key.
                fields.put(field.getFieldName().toUpperCase(), field);
            }

            rs.close();
            stmt.close();

        } catch (SQLException ex) {
            if (rs != null) {
                try {rs.close();}catch (Exception ex2){}
            }
            if (stmt != null) {
                try {stmt.close();}catch (Exception ex2){}
            }
            Util_Logger.error(logger, "Detected error in getColumnList: " + ex.getMessage(), ex);
        }
        
        // On a SQL error the caller gets whatever was collected, possibly an empty map, rather
        // than an exception.
        return fields;
    }
    
    /**
     *  method to retrieve list of primary key columns
     * @param con   JDBC connection to database
     * @param owner owner of table
     * @param table table name to get primary key columns from
     * @return  list of primary key column names for table
     * @throws ApplicationException
     */
    @Override
    public List<String> getPkList(Connection con, String owner, String table) 
            throws ApplicationException {
        List<String> pkFields = new ArrayList<>();
        
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = con.createStatement();
            // Constraints are joined to their columns by constraint name only. Ordering by
            // ordinal_position returns the key columns in key order.
            String sqlStmt = "select upper(ccc.column_name) as column_name "
                    + "from information_schema.table_constraints tc,information_schema.key_column_usage ccc "
                    + "WHERE upper(tc.table_name) = '" + table.toUpperCase() + "' "
                    + "and tc.constraint_type = 'PRIMARY KEY' "
                    + "and tc.constraint_name = ccc.constraint_name "
                    + "order by ccc.ordinal_position";
            
            rs = stmt.executeQuery(sqlStmt);
            while (rs.next()) {
                pkFields.add(rs.getString(1));
            }

            rs.close();
            stmt.close();

        } catch (SQLException ex) {
            if (rs != null) {
                try {rs.close();}catch (Exception ex2){}
            }
            if (stmt != null) {
                try {stmt.close();}catch (Exception ex2){}
            }
            Util_Logger.error(logger, "Detected error in getPkList: " + ex.getMessage(), ex);
        }
        
        return pkFields;
    }
    
    /**
     *  method to get next value from the table sequence
     * @param con   JDBC connection to database
     * @param owner owner of table
     * @param table table name to get column list from 
     * @return  next value from table sequence
     * @throws ApplicationException  
     */
    @Override
    public long getSequence(Connection con, String owner, String table) 
            throws ApplicationException {
        // Stays -1 when the query returns no row or fails.
        long nextSeq = -1L;
                
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = con.createStatement();
            // nextval advances the PostgreSQL sequence on every call, even if the caller never
            // uses the value. Rollback does not undo that.
            String sqlStmt = "select nextval('" + this.getTableReference(owner, table) + "')";

            rs = stmt.executeQuery(sqlStmt);
            while (rs.next()) {
                nextSeq = rs.getLong(1);
            }

            rs.close();
            stmt.close();

        } catch (SQLException ex) {
            if (rs != null) {
                try {rs.close();}catch (Exception ex2){}
            }
            if (stmt != null) {
                try {stmt.close();}catch (Exception ex2){}
            }
            Util_Logger.error(logger, "Detected error in getSequence: " + ex.getMessage(), ex);
        }
        
        return nextSeq;
    }

    /**
     *  method to get database's function to get current date time
     * @return  function to get current date time
     */
    @Override
    public String getCurrentDateTime() {
        return "now()";
    }
    
    /**
     *  method to get function to retrieve current user connected to database
     * @return function to retrieve current user connected to database
     */
    @Override
    public String getCurrentUser() {
        return "CURRENT_USER";
    }

    /**
     *  method to get value for dummy table.
     *   ie. SELECT 1 FROM <blank>
     * @return value for dummy table
     */
    @Override
    public String getNoTable() {
        return "";
    }
    
    /**
     *  method to get database space usage
     * @return  list of DbSpaceStats for all tablespaces
     */
    @Override
    public List<DbSpaceStats> getSpaceUsage()  throws ApplicationException {
        List<DbSpaceStats> spaceStatsList = new ArrayList<>();
        
        Connection con = null;
        Statement stmt = null;
        ResultSet rs = null;
        
        try {
            // get default database connection for extracting table space stats
            con = DbManager.getDbConnection();
            
            stmt = con.createStatement();
            // The reporting filter goes between FROM and ORDER BY, using "where" as its keyword.
            // pg_tablespace_size reports bytes.
            String sqlStmt = "SELECT spcname, pg_tablespace_size(spcname) as used_bytes FROM pg_tablespace"                                
                                + this.getTablespaceToReportSQL("where", "spcname")
                            + " order by spcname";

            rs = stmt.executeQuery(sqlStmt);
            while (rs.next()) {
                DbSpaceStats spaceStats = new DbSpaceStats(rs.getString("spcname"));
                spaceStats.setUsedBytes(rs.getLong("used_bytes"));
                spaceStatsList.add(spaceStats);
            }
        } catch (Exception ex) {
            Util_Logger.error(logger, "Error extracting database space statistics: " + ex.getMessage(), ex);
            
        } finally {
            // close connection
            DbManager.freeDbConnection(con, stmt, rs);
        }
        
        return spaceStatsList;
    }
    
    /**
     *  Convert date into database SQL to insert date
     * @param srcDate   date to convert
     * @return  SQL to represent date
     */
    @Override
    public String getSqlDate(Date srcDate) {
        // The Java format from getJavaDateFormat and the database format used in to_timestamp must
        // describe the same layout, or the string will not parse back.
        String mydt = Util.dateToStr(srcDate, getJavaDateFormat());
        return this.getSqlDate(mydt);
    }

    /**
     *  Convert date into database SQL to insert date
     * @param dateStr   date to convert as in string format
     * @return  SQL to represent date
     */
    @Override
    public String getSqlDate(String dateStr) {
        return "to_timestamp('" + dateStr + "','" + getDbDateFormat() + "')";
    }
    
    /**
     *  concatenate two strings in PostgreSQL
     * @param str1  first string
     * @param str2  second string
     * @return concatenated string
     */
    @Override
    public String concatStr(String str1, String str2) {
        // PostgreSQL CONCAT treats a NULL argument as an empty string, whereas the || operator
        // would give NULL.
        return "CONCAT(" + str1 + "," + str2 + ")";
    }
    
    /**
     *  get date field format 
     * @param fieldDef  field definition
     * @return format of date field
     */
    @Override
    public String getDateFieldFormat(DbHandlerField fieldDef) {
        // reformat the timestamp format
        if (fieldDef.getFieldType().equalsIgnoreCase("TIMESTAMP")) {            
            // Only TIMESTAMP columns get a format; every other type, DATE included, returns null.
            return this.getJavaTimestampFormat();
        } else {
            return null;
        }
    }
    
    /**
     *  method to get field SQL format to be used in preparing a SQL insert
     *   date format handling
     * @param fieldDef  field definition
     * @return SQL format string
     */
    @Override
    public DbPreparedStatementParam getSqlPreparedStatementFormat(DbHandlerField fieldDef) {
        // With no field definition, the value is bound as a plain VARCHAR placeholder with no
        // conversion.
        if (fieldDef == null) {
            return new DbPreparedStatementParam("?", java.sql.Types.VARCHAR);
        } else {
            // convert the string parameter to the column's data type
            if (fieldDef.getFieldType().equalsIgnoreCase("NUMERIC")) {            
                // Every parameter is bound as VARCHAR and converted in SQL. The integer types are
                // cast to NUMERIC, and PostgreSQL then converts that to the column type on
                // assignment.
                return new DbPreparedStatementParam("cast(? as NUMERIC)", java.sql.Types.VARCHAR);
            } else if (fieldDef.getFieldType().equalsIgnoreCase("DATE")) {            
                // DATE and TIMESTAMP columns both parse with getDbDateFormat, so string values for
                // either must use that one layout.
                return new DbPreparedStatementParam("to_date(?,'" + this.getDbDateFormat() + "')", java.sql.Types.VARCHAR);
            } else if (fieldDef.getFieldType().equalsIgnoreCase("TIMESTAMP")) {            
                return new DbPreparedStatementParam("to_timestamp(?,'" + this.getDbDateFormat() + "')", java.sql.Types.VARCHAR);
            } else if (fieldDef.getFieldType().equalsIgnoreCase("INT2")) {            
                return new DbPreparedStatementParam("cast(? as NUMERIC)", java.sql.Types.VARCHAR);
            } else if (fieldDef.getFieldType().equalsIgnoreCase("INT4")) {            
                return new DbPreparedStatementParam("cast(? as NUMERIC)", java.sql.Types.VARCHAR);
            } else if (fieldDef.getFieldType().equalsIgnoreCase("INT8")) {            
                return new DbPreparedStatementParam("cast(? as NUMERIC)", java.sql.Types.VARCHAR);
            } else if (fieldDef.getFieldType().equalsIgnoreCase("BPCHAR")) {            
                // bpchar values are padded with spaces to the declared length, so 'ab' into a
                // length-5 column binds as 'ab   '. PostgreSQL rpad also cuts longer input down to
                // that length.
                return new DbPreparedStatementParam(this.rightPad("?", fieldDef.getDataLength()), java.sql.Types.VARCHAR);
            } else {
                return new DbPreparedStatementParam("?", java.sql.Types.VARCHAR);
            }
        }
    }
    
    /**
     *  Check the SQL connection is still ok
     * @param con   JDBC connection
     * @return flag if connection is still ok or not
     */
    @Override
    public boolean isValid(Connection con) {
        boolean conOk = false;
        
        if (con != null) {
            Statement stmt = null;
            try {
                stmt = con.createStatement();
                String fSql = "select 1";
                // Any exception marks the connection invalid, and a null connection also gives
                // false. Closing the statement also closes the unread result set.
                stmt.executeQuery(fSql);
                stmt.close();
                conOk = true;
            } catch (Exception ex) {
                // connection no longer exists
                Util_Logger.warning(logger, "Error on SQL connection: " + ex.getMessage(), ex);
                if (stmt != null) {
                    try {stmt.close();}catch (Exception ex2) {}
                }
            }
        }
        
        return conOk;
    }
    
    /**
     *  method to retrieve SQL expression if null
     * @param fieldSql  SQL expression
     * @param nullExp   expression to replace with if null
     * @return SQL expression
     */
    @Override
    public String ifNull(String fieldSql, String nullExp) {
        // COALESCE yields the first non-null argument.
        return "COALESCE(" + fieldSql + "," + nullExp + ")";
    }
    
    /**
     *  method to retrieve SQL to represent right pad an expression
     * @param fieldSql  SQL expression
     * @param padLen    length to pad string with
     * @return SQL expression to right pad a string
     */
    private String rightPad(String fieldSql, int padLen) {
        return "RPAD(" + fieldSql + "," + padLen + ")";
    }
    
    @Override
    public String getSqlRowLimited(String selectCols, String orderBy, int limit) {
        // selectCols must already hold the FROM and any WHERE clause, since only the SELECT
        // keyword is added. For example, "id FROM t", "id", 10 gives "SELECT id FROM t ORDER BY id
        // LIMIT 10".
        return "SELECT " + selectCols + " ORDER BY " + orderBy + " LIMIT " + limit;
    }
    
    @Override
    public String getBitOperator(String field, String val) {
        // The parentheses keep the bitwise AND grouped ahead of any comparison written around the
        // result.
        return "(" + field + " & " + val + ")";
    }
    
    /**
     * Rounds up to the next multiple of mins after midnight of the same day. With mins=15,
     * 10:07:30 is 36450 s, and (36450-1)/900 floors to 40. Adding 1 gives 41 × 15 min, which is
     * 10:15. 10:15:00 gives (36900-1)/900, which floors to 40, so the result is again 10:15. The
     * cast builds an interval from text such as '15 min'.
     */
    @Override
    public String getSqlDateRoundUp(String fieldName, int mins) 
            throws Exception  {
        // one second is subtracted so that times already on an interval boundary are kept
        return "date_trunc('day'," + fieldName + ") + "
                + "cast((" + mins + " || ' min') as interval)*"
                + "(floor((EXTRACT(EPOCH FROM (" + fieldName + " - date_trunc('day'," + fieldName + ")))-1)/("+mins+"*60))+1)";
    }
    
    // get number of seconds difference of 2 date params
    @Override
    public String getSqlDateDiffInSecs(String fieldName1, String fieldName2) {
        // Argument order matters: the result is fieldName2 minus fieldName1 in total seconds,
        // positive when fieldName2 is later. For example, 10:00:00 to 10:01:30 gives 90.
        return  "EXTRACT(EPOCH FROM (" + fieldName2 + " - " + fieldName1 + "))";
    }
  
    /**
     * The sign is written as the SQL operator, not inside the interval literal. A delta of "-5"
     * with MINUTE gives "col - INTERVAL '5 MINUTE'". Only SECOND, MINUTE, HOUR_OF_DAY and DATE are
     * accepted. Any other Calendar field, including HOUR, throws.
     */
    @Override
    public String getSqlDateAdd(String fieldName, String delta, int calendarField) 
            throws Exception {
        // get the sign amount
        String signStr = delta.trim().startsWith("-") ? "-":"+";
        // Minus signs are removed because the sign is already carried by signStr. The rest of
        // delta goes into the literal unchanged.
        delta = Util.replaceAll(delta, "-", "");
        switch (calendarField) {
            case java.util.Calendar.SECOND:
                return fieldName + " " + signStr + " INTERVAL '" + delta + " SECOND'";
            case java.util.Calendar.MINUTE:
                return fieldName + " " + signStr + " INTERVAL '" + delta + " MINUTE'";
            case java.util.Calendar.HOUR_OF_DAY:
                return fieldName + " " + signStr + " INTERVAL '" + delta + " HOUR'";
            case java.util.Calendar.DATE:
                return fieldName + " " + signStr + " INTERVAL '" + delta + " DAY'";
            default:
                throw new Exception("Unsupported operation getSqlDateAdd for Calendar field ID " + calendarField);
        }
    }
    
    /**
     *  Check if a table exists in database
     * @param con   connection to database
     * @param schemaOwner   schema owner to check
     * @param tableName table name to check
     * @return flag if table exists
     */
    @Override
    public boolean checkTableExists(Connection con, String schemaOwner, String tableName) 
                throws ApplicationException {
        
        // PostgreSQL stores unquoted identifiers in lower case in its catalog, so the name is
        // lowered before the base-class lookup.
        return super.checkTableExists(con, schemaOwner, tableName.toLowerCase());
    }
    
    /**
     *  Check if a table column exists in database
     * @param con   connection to database
     * @param schemaOwner   schema owner to check
     * @param tableName table name to check
     * @param colName   table name column to check
     * @return flag if column exists
     */
    @Override
    public boolean checkColumnExists(Connection con, String schemaOwner, String tableName, String colName) 
                throws ApplicationException {
        
        // Both table and column names are lowered for the same catalog case rule.
        return super.checkColumnExists(con, schemaOwner, tableName.toLowerCase(), colName.toLowerCase());
    }   
}
