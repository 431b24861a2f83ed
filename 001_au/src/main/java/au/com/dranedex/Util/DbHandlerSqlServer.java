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
 * DB Handler Class for Microsoft SQL Server
 */
public class DbHandlerSqlServer extends DbHandler {
    
    private static Logger logger = LoggerFactory.getLogger(DbHandlerSqlServer.class);

    /**
     * Create new DB handler for Microsoft SQL Server database
     * @param dbCfg Database connection configuration
     * @param schemaName Schema name
     * @param tableName Table name
     * @throws ApplicationException
     */
    public DbHandlerSqlServer(DatabaseConfig dbCfg, String schemaName, String tableName) throws ApplicationException {
        super(dbCfg, schemaName, tableName);
    }

    @Override
    public void afterConnect(Connection sql) throws SQLException {
        Statement sqlStmt = null;
        // Set the session date format to the configured database date format
        try {
            sqlStmt = sql.createStatement();
            // convert(datetime,'...') and the prepared-statement date casts read day and month
            // order from this setting. A failure here is neither logged nor thrown, and the
            // session keeps the server default.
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
        // Below SQL extracts the metadata for the target table
        Map<String,DbHandlerField> colList = new HashMap();
        Statement sqlStmt = null;
        ResultSet sqlRs = null;
        DbHandler3PartTable dbTable = new DbHandler3PartTable(schemaName,tableName);
        try {
            sqlStmt = sql.createStatement();
            // Joining utyp.xtype to typ.xusertype reports the base system type, so a user-defined
            // type maps by its underlying type. The third column is syscolumns.prec, which is the
            // character length or numeric precision, and the fourth is the scale. An unknown table
            // makes OBJECT_ID NULL and the map stays empty.
            sqlRs = sqlStmt.executeQuery(
                "select col.name as columnname, typ.name ,col.prec as length, col.scale as precision from "+dbTable.getSysRef()+"sysobjects tbl,"+dbTable.getSysRef()+"syscolumns col,"+dbTable.getSysRef()+"systypes utyp,"+dbTable.getSysRef()+"systypes typ  WHERE tbl.id = col.id and  tbl.xtype in ('U','V') and "+
                " tbl.id = OBJECT_ID('"+dbTable.getFullTable()+"') and col.number = 0 and utyp.xusertype = col.xusertype and typ.xusertype = utyp.xtype ORDER by tbl.xtype desc, col.colid"
            );

            // Extract the column metadata
            while (sqlRs.next()) {
                DbHandlerField dbField =  new DbHandlerField(
                    sqlRs.getString(1),
                    sqlRs.getString(2),
                    maptoFieldTypeId(sqlRs.getString(2)),
                    sqlRs.getInt(3),
                    sqlRs.getInt(4),
                    colList.size()   // Running total of the columns read so far
                );
                // Keys are upper-cased, so lookups must use upper case. A name differing only in
                // case replaces the earlier entry.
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
            // SQL errors are logged rather than thrown, and the caller gets whatever columns were
            // read, possibly none.
            Util_Logger.error(logger,"Detected error in getColumnList: " + exp.getMessage(),exp);
        }
        return colList;
    }

    /***
     * Wrapper method to get the primary key list for the local DB
     * @param sql Open SQL connection to use
     * @param schemaName Target schema name
     * @param tableName Target table name from which the Primary Key list will be extracted
     * @return List of primary key columns for the table
     * @throws ApplicationException
     */
    private List<String> getPkListTable( Connection sql, String schemaName, String tableName ) throws ApplicationException {
        List<String> pkList = new ArrayList();
        Statement sqlStmt = null;
        ResultSet sqlRs = null;
        DbHandler3PartTable dbTable = new DbHandler3PartTable(schemaName,tableName);
        String sql1;
        String actPkList;
        int pkIndexId;
        try {
            sqlStmt = sql.createStatement();
            // First find out the index ID of the unique (primary key) index
            sql1 = "Select idx.name as index_name,idx.indid, idx.status FROM "+dbTable.getSysRef()+"sysindexes idx WHERE idx.ID = OBJECT_ID('"+dbTable.getFullTable()+"') and idx.STATUS & 2 = 2 and idx.indid < 255 order by idx.name";
            // -1 means no unique index was found, so the key loop is skipped and an empty list is
            // returned. With several unique indexes the last one by name wins, and that one need
            // not be the primary key.
            pkIndexId = -1;
            sqlRs = sqlStmt.executeQuery(sql1);
            while (sqlRs.next()) {
                pkIndexId = sqlRs.getInt("INDID");
            }
            sqlRs.close();

            // Now use SQL Server system function to extract the primary key column
            // names
            actPkList = "?";
            // The "?" seed only makes the first pass run. Each pass asks index_col for key column
            // number size()+1, starting at 1. Past the last key column it returns NULL, which is
            // not added to the list.
            while ((!Util.isBlank(actPkList)) && (pkIndexId >= 0)) {
                sqlRs = sqlStmt.executeQuery("select index_col ('"+dbTable.getFullTable()+"',"+pkIndexId+","+(pkList.size()+1)+")");
                actPkList = null;
                while (sqlRs.next()) {
                    actPkList = sqlRs.getString(1);
                }
                sqlRs.close() ;
                if (actPkList != null) {
                    pkList.add(actPkList.toUpperCase());
                }
            }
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
        DbHandler3PartTable dbTable = new DbHandler3PartTable(schemaName,tableName);
        String sql1;
        String actPkList;
        try {
            sqlStmt = sql.createStatement();
            // First execute a SQL statement to check whether we need to extract
            // the primary key from the table underlying an SQL Server view
            sql1 = " select tbl2.name from "+dbTable.getSysRef()+"sysobjects tbl,"+dbTable.getSysRef()+"sysdepends v,"+dbTable.getSysRef()+"sysobjects tbl2 where tbl.id = OBJECT_ID('"+dbTable.getFullTable()+"') and tbl.xtype in ('U','V') and tbl.id = v.id and v.depid = tbl2.id and v.depnumber = 1 order by tbl.xtype desc, tbl2.name";
            // With no dependency row the given name is kept, so a table reads its own index. For a
            // view the last referenced object by name is used, looked up under the same
            // schemaName.
            actPkList = tableName;
            sqlRs = sqlStmt.executeQuery(sql1);
            while (sqlRs.next()) {
                actPkList = sqlRs.getString("name");
            }
            sqlRs.close();
            sqlStmt.close();
            // Now extract the PK list from the table or view
            if (logger.isDebugEnabled()) {
                Util_Logger.debug(logger,"Extracting PK columns for "+dbTable.getFullTable()+" from "+actPkList);
            }
            // SQL errors inside getPkListTable are logged there, and a possibly partial list comes
            // back instead of an exception.
            pkList = getPkListTable(sql,schemaName,actPkList);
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
            // NEXT VALUE FOR takes a new number on every call, so the name must refer to a
            // sequence object. The method returns -1 when the query fails or yields no row.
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
            sql = DbManager.getDbConnection();
            sqlStmt = sql.createStatement();
            // FILEPROPERTY SpaceUsed and max_size are both counted in 8 KB pages, hence *8*1024,
            // so 1280 pages give 10,485,760 bytes. Both cover the current database only.
            sqlRs = sqlStmt.executeQuery("Select b.groupname, " +
                                                     "SUM(cast(FILEPROPERTY(name, 'SpaceUsed') AS bigint) )*8*1024 as used_bytes, " +
                                                     "SUM(cast(max_size AS bigint))*8*1024 as max_bytes FROM sys.database_files a,sysfilegroups b where a.data_space_id=b.groupid" + getTablespaceToReportSQL("and","b.groupname") +
                                                     " group by b.groupname order by groupname");
            while (sqlRs.next()) {
                DbSpaceStats dbStats = new DbSpaceStats(sqlRs.getString("groupname").toUpperCase());
                dbStats.setUsedBytes(sqlRs.getLong("used_bytes"));
                Long totSpace = sqlRs.getLong("max_bytes");
                // max_size is -1 for a file with unlimited growth, so the sum can be zero or
                // negative. The total is then left unset.
                if (totSpace > 0) {
                    dbStats.setTotalBytes(totSpace);
                }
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
            // datetime2 keeps the column's scale, so datetime2(3) keeps milliseconds. TIMESTAMP
            // and DATETIME fall through to plain datetime.
            return ("convert(datetime2("+dbFld.getDataScale()+"),?)");
        } else if (dbFld.getFieldType().equalsIgnoreCase("DATE")) {
            return ("convert(date,?)");
        }
        return ("convert(datetime,?)");
    }

    @Override
    public DbPreparedStatementParam getSqlPreparedStatementFormat(DbHandlerField dbFld) {
        // Every parameter is bound as VARCHAR, and the SQL wrapped around the ? does the type
        // conversion on the server.
        if (dbFld == null) {
            return new DbPreparedStatementParam ("?",Types.VARCHAR);  // Default as this is unknown field type.
        } else if (isDateField(dbFld)) {
            return new DbPreparedStatementParam (getSqlPreparedStatementDateFormat(dbFld),Types.VARCHAR);
        } else if (dbFld.getFieldType().equalsIgnoreCase("CHAR")) {
            // The cast to char(n) pads with trailing spaces and cuts longer values, so 'AB'
            // against char(5) becomes 'AB   '.
            return new DbPreparedStatementParam (rightPad("?",dbFld.getDataLength()),Types.VARCHAR);
        } else if (dbFld.getFieldType().equalsIgnoreCase("DECIMAL")) {
            // The text goes through FLOAT first, so exponent forms such as 1.5E3 convert, but only
            // about 15 significant digits survive before the DECIMAL cast.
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
        // FROM t ORDER BY a". It must not start with SELECT or end with its own ORDER BY.
        return "SELECT TOP "+maxRows+" "+query+" ORDER BY "+orderByFields;
    }

    @Override
    public String getBitOperator(String columnName, String  bitValue) {
        return("("+columnName+" & "+bitValue+")");
    }

    @Override
    public String getSqlDateRoundUp(String dateVar, int timeInterval) {
        // Rounds up to the next multiple of timeInterval minutes counted from 1900-01-01. One
        // second is taken off first so a time already on a boundary stays put. With 15, 10:07
        // gives 10:15, 10:15:00 stays 10:15 and 10:15:30 gives 10:30. timeInterval must be
        // positive or the division fails when the SQL runs.
        return "DATEADD(MINUTE, "+timeInterval+" + FLOOR(DATEDIFF(MINUTE, 0, DATEADD(SECOND,-1,"+dateVar+")) / "+timeInterval+") * "+timeInterval+", 0)";
    }

    @Override
    public String getSqlDateDiffInSecs(String startDate, String endDate) throws Exception {
        // DATEDIFF counts second boundaries crossed and returns int, so 10:00:00.900 to
        // 10:00:01.100 gives 1. Spans beyond about 68 years overflow.
        return "DATEDIFF(second,"+startDate+","+endDate+")";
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
