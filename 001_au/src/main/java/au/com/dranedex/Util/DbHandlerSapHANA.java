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
 *  Database handler for SAP Hana database
 */
public class DbHandlerSapHANA  extends DbHandler {
    private static Logger logger = LoggerFactory.getLogger(DbHandlerSapHANA.class);
    
    public DbHandlerSapHANA(DatabaseConfig logonInfo, String logonUser, String logonPwd) throws ApplicationException  {
        super(logonInfo, logonUser, logonPwd);
    }
    
    // catalog filter on schema and table name, default schema if owner not given
    private String getSchemaTableFilter(String owner, String table) {
        // A blank owner uses CURRENT_SCHEMA unquoted, so the server evaluates it. A given owner is
        // quoted as a literal. Names are matched exactly as given, with no case change.
        String schema = Util.isBlank(owner) ? "CURRENT_SCHEMA" : "'" + owner + "'";
        return "SCHEMA_NAME = " + schema + " AND TABLE_NAME = '" + table + "'";
    }
    
    /**
     * method to run any actions after the connection to the database is made
     *  Execute SQL "SET DATEFORMAT" with the database date format
     * @param con  JDBC connection to database
     * @throws SQLException 
     */
    @Override
    public void afterConnect(Connection con) throws SQLException {
        // set the session date format, errors are ignored
        Statement stmt = null;
        try {
            stmt = con.createStatement();
            // A failure here only closes the statement; the connection stays open and in use
            // without the date format.
            stmt.execute("SET DATEFORMAT " + getDbDateFormat());
            stmt.close();
        } catch (Exception ex) {
            if (stmt != null) {
                try {stmt.close();}catch (Exception ex2) {}
            }
        }
    }
    
    /**
     *  flag to indicate whether performing existence checks prefer to use
     *   EXISTS predicate
     * @return always false
     */
    @Override
    public boolean getPreferExistsStatement() {
        // Always false for this database.
        return false;
    }
    
    /**
     *  method to map the column data type in database to the java.sql.Types value
     * @param columnType    column data type in database
     * @return java.sql.Types data type for the column
     */
    @Override
    public int maptoFieldTypeId(String columnType) {
        // Keys are SYS.TABLE_COLUMNS DATA_TYPE_NAME values, compared ignoring case. Every unlisted
        // type maps to VARCHAR.
        if (columnType.equalsIgnoreCase("decimal")) {
            return java.sql.Types.DECIMAL;
        } else if (columnType.equalsIgnoreCase("datetime")) {
            return java.sql.Types.TIMESTAMP; 
        } else if (columnType.equalsIgnoreCase("float")) {
            return java.sql.Types.FLOAT; 
        } else if (columnType.equalsIgnoreCase("int")) {
            return java.sql.Types.INTEGER; 
        } else if (columnType.equalsIgnoreCase("numeric")) {
            return java.sql.Types.NUMERIC; 
        } else if (columnType.equalsIgnoreCase("real")) {
            return java.sql.Types.REAL; 
        } else if (columnType.equalsIgnoreCase("smallint")) {
            return java.sql.Types.SMALLINT; 
        } else if (columnType.equalsIgnoreCase("tinyint")) {
            return java.sql.Types.TINYINT; 
        } else if (columnType.equalsIgnoreCase("char")) {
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
            String sqlStmt = "select COLUMN_NAME as columnname, DATA_TYPE_NAME, LENGTH, SCALE"
                            + " from SYS.TABLE_COLUMNS"
                            + " WHERE " + getSchemaTableFilter(owner, table)
                            + " ORDER by POSITION";
            
            rs = stmt.executeQuery(sqlStmt);
            while (rs.next()) {
                // fields.size() gives the zero-based column position. A null LENGTH or SCALE reads
                // as 0.
                DbHandlerField field = new DbHandlerField(rs.getString(1), rs.getString(2), maptoFieldTypeId(rs.getString(2)), rs.getInt(3), rs.getInt(4), fields.size());
                
                // The field keeps the catalog's case, while the map key is upper-cased.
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
            
            // Only checks that a primary key exists. INDID is the constant 0, so nextSeq becomes 0
            // when a key column sits at POSITION 1 and stays -1 otherwise. At -1 the loop below
            // never runs and the list stays empty.
            String sqlStmt = "Select CONSTRAINT_NAME as index_name, 0 as indid "
                            + "FROM SYS.CONSTRAINTS "
                            + "WHERE " + getSchemaTableFilter(owner, table) + " "
                            + "and IS_PRIMARY_KEY = 'TRUE' "
                            + "and POSITION = 1";
            
            // get the index id
            int nextSeq = -1;
            // Starts as a non-blank placeholder only so the loop condition passes on the first
            // pass.
            String colName = "?";

            rs = stmt.executeQuery(sqlStmt);
            while (rs.next()) {
                nextSeq = rs.getInt("INDID");
            }        
            rs.close();
            
            // loop around until null column found
            while (!Util.isBlank(colName) && (nextSeq >= 0)) {
                // Asks for the key column at the next position: 1, then 2, and so on. A two-column
                // key takes three queries here. Positions 1 and 2 return names, and position 3
                // returns no row, which ends the loop.
                sqlStmt = "select COLUMN_NAME from SYS.CONSTRAINTS where " + getSchemaTableFilter(owner, table)
                        + " and IS_PRIMARY_KEY = 'TRUE' and POSITION = " + (pkFields.size()+1);

                rs = stmt.executeQuery(sqlStmt);
                // Reset before each read so that a position with no row leaves null, stops the
                // loop and adds nothing.
                colName = null;
                while (rs.next()) {
                    colName = rs.getString(1);
                }

                rs.close();
                if (colName != null) {
                    pkFields.add(colName.toUpperCase());
                }
            }

            // The one statement is reused for every query above, so it is closed once, after the
            // loop.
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
        // Stays -1 when nothing is returned or the call fails; otherwise it holds the first column
        // of the last row.
        long nextSeq = -1L;
                
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = con.createStatement();
            // the next value is returned by executing the referenced procedure
            String sqlStmt = "exec " + this.getTableReference(owner, table);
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
        return "NOW()";
    }

    /**
     *  method to get function to retrieve current user connected to database
     * @return function to retrieve current user connected to database
     */
    @Override
    public String getCurrentUser() {
        return "CURRENT_USER()";
    }

    /**
     *  method to get value for dummy table.
     *   ie. SELECT 1 FROM DUMMY
     * @return value for dummy table
     */
    @Override
    public String getNoTable() {
        // DUMMY is the single-row system table used when a SELECT needs no real table.
        return "DUMMY";
    }
    
    /**
     *  method to get database space usage, not supported
     * @return  null
     */
    @Override
    public List<DbSpaceStats> getSpaceUsage()  throws ApplicationException {
        // Returns null, not an empty list, so callers must check for null.
        Util_Logger.error(logger, "Database space usage not supported");
        return null;
    }
    
    /**
     *  Convert date into database SQL to insert date
     * @param srcDate   date to convert
     * @return  SQL to represent date
     */
    @Override
    public String getSqlDate(Date srcDate) {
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
        // getDbDateFormat is not applied here. dateStr must already be in a layout that CAST to
        // TIMESTAMP accepts.
        return "CAST('" + dateStr + "' AS TIMESTAMP)";
    }
    
    /**
     *  concatenate two strings
     * @param str1  first string
     * @param str2  second string
     * @return concatenated string
     */
    @Override
    public String concatStr(String str1, String str2) {
        return "CONCAT(" + str1 + "," + str2 + ")";
    }
    
    /**
     *  get date field format 
     * @param fieldDef  field definition
     * @return format of date field
     */
    @Override
    public String getDateFieldFormat(DbHandlerField fieldDef) {
        // No date format for any field type.
        return null;
    }
    
    /**
     *  method to get field SQL format to be used in preparing a SQL insert
     *   date format handling
     * @param fieldDef  field definition
     * @return SQL format string
     */
    @Override
    public DbPreparedStatementParam getSqlPreparedStatementFormat(DbHandlerField fieldDef) {
        // Every parameter is a plain VARCHAR placeholder, whatever the column type.
        return new DbPreparedStatementParam("?",java.sql.Types.VARCHAR);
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
                // This builds "select NOW() from DUMMY". Any exception, or a null connection,
                // gives false.
                String fSql = "select " + getCurrentDateTime() + " from " + getNoTable();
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
        return "ISNULL(" + fieldSql + "," + nullExp + ")";
    }
    
    @Override
    public String getSqlRowLimited(String selectCols, String orderBy, int limit) {
        // TOP comes before the columns, so "id FROM t", "id", 10 gives "SELECT TOP 10 id FROM t
        // ORDER BY id".
        return "SELECT TOP " + limit + " " + selectCols + " ORDER BY " + orderBy;
    }
    
    @Override
    public String getBitOperator(String field, String val) {
        return "(" + field + " & " + val + ")";
    }
    
    @Override
    public String getSqlDateRoundUp(String fieldName, int mins) 
            throws Exception  {
        // Always throws for this database.
        throw new Exception("Unsupported function round date to " + mins + " minutes");
    }
    
    // get number of seconds difference of 2 date params, not supported
    @Override
    public String getSqlDateDiffInSecs(String fieldName1, String fieldName2) 
                throws Exception {
        // Always throws for this database.
        throw new Exception("Unsupported function date difference in seconds");
    }
    
    @Override
    public String getSqlDateAdd(String fieldName, String delta, int calendarField) 
            throws Exception {
        // The switch has only a default branch, so every Calendar field throws.
        switch (calendarField) {
            default:
                throw new Exception("Unsupported operation getSqlDateAdd for Calendar field ID " + calendarField);
        }
    }
}
