/*
 * Abstract base for database-specific handlers: subclasses supply dialect pieces such as date SQL,
 * row limits, bit tests, sequences and metadata lookups, while this class keeps a DatabaseConfig
 * and builds connections from it. getConnection puts together driver properties from
 * getProperties, credentials and an application tag, opens the connection with auto-commit off,
 * calls the subclass afterConnect hook and then runs any configured init SQL. The concrete members
 * are defaults a subclass can override: INFORMATION_SCHEMA existence checks, binding string values
 * to prepared statement parameters by JDBC type, and building a tablespace filter from config.
 */
package au.com.dranedex.Util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class DbHandler
{
   private static Logger logger = LoggerFactory.getLogger(DbHandler.class);
   /**
    * Read by getConnection(), the format getters, safeInsertMode, getProperties and
    * getTablespaceToReportSQL. The getters, safeInsertMode and the no-argument getConnection
    * dereference it directly, so they need a non-null config. getProperties, the init-SQL step and
    * getTablespaceToReportSQL check for null first.
    */
   private DatabaseConfig itsConfig;
   /**
    * Name and version are joined with a space into the session program property that getConnection
    * sets.
    */
   private String itsAppName;
   private String itsAppVersion;

   /**
    * Only stores its arguments; nothing is checked and no connection is opened here.
    */
   public DbHandler(DatabaseConfig config, String application_name, String application_version) throws ApplicationException
   {
      itsAppName = application_name;
      itsAppVersion = application_version;
      itsConfig = config;
   }

   /**
    * Called by getConnection after auto-commit is turned off and before the config's init SQL
    * runs, so session settings made here are already in place for those scripts.
    */
   public abstract void afterConnect(Connection conn) throws SQLException;
   public abstract boolean isValid(Connection conn);
   /**
    * getColumnList and getPkList feed DbHandlerMetadata, which looks up each primary-key name in
    * the column map, so the names returned by both must match exactly.
    */
   public abstract Map<String, DbHandlerField> getColumnList(Connection conn, String dbOwner, String tableName) throws ApplicationException;
   public abstract List<String> getPkList(Connection conn, String dbOwner, String tableName) throws ApplicationException;
   public abstract long getSequence(Connection conn, String dbOwner, String sequenceName) throws ApplicationException;
   public abstract String getCurrentDateTime();
   public abstract String getNoTable();
   public abstract String getCurrentUser();
   public abstract List<DbSpaceStats> getSpaceUsage() throws ApplicationException;
   public abstract String getSqlDate(Date date);
   public abstract String getSqlDate(String date);
   public abstract String ifNull(String value, String replacement);
   public abstract DbPreparedStatementParam getSqlPreparedStatementFormat(DbHandlerField field);
   public abstract String getSqlRowLimited(String sql, String order, int row_limit);
   public abstract String getBitOperator(String value, String bit);
   public abstract String getSqlDateRoundUp(String date, int hours_rounded_to) throws Exception;
   public abstract String getSqlDateDiffInSecs(String start, String end) throws Exception;
   public abstract String getSqlDateAdd(String date, String addPart, int value) throws Exception;
   public abstract String getDateFieldFormat(DbHandlerField field);
   public abstract String concatStr(String first, String second);

   /**
    * Passes the stored config's URL, user, password, encryption flag and driver to the full
    * overload.
    */
   public final Connection getConnection() throws Exception
   {
      return getConnection(itsConfig.URL, 
                           itsConfig.User, 
                           itsConfig.Password, 
                           itsConfig.PasswordEncrypted, 
                           itsConfig.Driver);
   }

   /**
    * Works in a fixed order: build properties, load the driver class by name, connect, turn off
    * auto-commit, call afterConnect, then run init SQL. Any exception from these steps reaches the
    * caller.
    */
   public final Connection getConnection(String url, 
      String user, 
      String password, 
      boolean password_encrypted, 
      String driver) throws Exception
   {
   
      Connection conn = null;
      Crypt crypt = null;
      // Starts from the configured driver properties. When both credentials are given, they are
      // added to the same object, so a user or password entry in DbProps is replaced.
      Properties props = getProperties();
      // If either value is blank, neither is sent and the driver must authenticate some other way.
      // For example, user "app" with an empty password sends no user and no password.
      if(Util.isBlank(user) || Util.isBlank(password))
      {
         Util_Logger.info(logger, "Using external identified user for DB connection");
      }
      else
      {
         // Crypt is only fetched when credentials are actually being set.
         crypt = Crypt.getInstance();
         props.put("user", user);
         // A password flagged as encrypted goes through crypt.decrypt before it reaches the
         // driver; otherwise it is sent as given.
         if(password_encrypted)
         {
            props.put("password", crypt.decrypt(password));
         }
         else
         {
            props.put("password", password);
         }
      }
      props.put("v$session.program", itsAppName + " " + itsAppVersion);
      // Loading the class by name lets older JDBC drivers register with DriverManager. An unknown
      // name throws ClassNotFoundException before any connect attempt.
      Class.forName(driver);
      conn = DriverManager.getConnection(url, props);
      // Every connection from here runs inside an explicit transaction, so callers must commit or
      // roll back.
      conn.setAutoCommit(false);
      afterConnect(conn);

      // DbConnInitSQL is cut into pieces at ';' and each piece runs in order on one Statement. The
      // first failing piece stops the rest and propagates. With auto-commit off, the scripts'
      // effects stay in the open transaction until the caller commits.
      if(itsConfig != null && !Util.isBlank(itsConfig.DbConnInitSQL))
      {
         String[] scripts = Util.getColumns(itsConfig.DbConnInitSQL, ';');
         Statement st = null;
         try
         {
            st = conn.createStatement();
            for(String sql : scripts)
            {
               st.execute(sql);
            }
         }
         finally
         {
            if(st != null)
            {
               st.close();
            }
         }
      }
      return conn;
   }
   
   public final String getDbDateFormat()
   {
      return itsConfig.DbDateFormat;
   }

   public final String getDbTimestampFormat()
   {
      return itsConfig.DbTimestampFormat;
   }

   public final String getJavaDateFormat()
   {
      return itsConfig.JavaDateFormat;
   }

   public final String getJavaTimestampFormat()
   {
      return itsConfig.JavaTimestampFormat;
   }

   /**
    * Returns true when InsertMode is unset or equals "safe" in any letter case. Any other value,
    * including an empty string, gives false.
    */
   public final boolean safeInsertMode()
   {
      if(itsConfig.InsertMode == null)
      {
         return true;
      }
      else if(itsConfig.InsertMode.equalsIgnoreCase("safe"))
      {
         return true;
      }
      else
      {
         return false;
      }
   }

   /**
    * DbProps is a comma-separated list of name=value pairs, and each pair is cut again at '='. For
    * example, "a=1,b=2" gives a→1 and b→2. A later pair with the same name replaces the earlier
    * one. A missing config or blank DbProps gives empty properties.
    */
   public final Properties getProperties() throws ApplicationException
   {
      Properties dbprops = new Properties();
      if(itsConfig != null && !Util.isBlank(itsConfig.DbProps))
      {
         String[] propList = Util.getColumns(itsConfig.DbProps, ',');
         if(propList != null)
         {
            for(int i=0;i<propList.length;i++)
            {
               Util_Logger.debug(logger, "Adding DB property " + propList[i]);
               String[] parts = Util.getColumns(propList[i], '=');
               dbprops.put(parts[0], parts[1]);
            }
         }
      }
      return dbprops;
   }

   public boolean getPreferExistsStatement()
   {
      return true;
   }

   /**
    * This default ignores the type name and reports every column as VARCHAR; a subclass can
    * override it.
    */
   public int maptoFieldTypeId(String fieldType)
   {
      return Types.VARCHAR;
   }

   /**
    * Doubles each single quote so the value can sit inside a quoted SQL literal, e.g. it's becomes
    * it''s.
    */
   public final String escapeString(String data)
   {
      String value = data;
      // need to double embedded quotes
      value = Util.replaceAll(value, "'", "''");
      return value;
   }

   /**
    * Binds fieldValue to parameter ix by its java.sql.Types code. A blank value binds SQL NULL of
    * that type, numeric types are parsed from the string, TIMESTAMP is parsed with the Java
    * timestamp format, and any other code binds as a string. Any exception is caught and passed to
    * Util_Logger.error together with the index and the value.
    */
   public void setSqlPreparedStatementFormat(PreparedStatement ps, int ix, String fieldValue, int fieldType) throws ApplicationException
   {
      try
      {
         // A blank value, such as an empty string for an INTEGER column, binds NULL instead of
         // reaching Integer.parseInt.
         if(!Util.isBlank(fieldValue))
         {
            switch(fieldType)
            {
               case Types.CHAR:
               case Types.VARCHAR:
                  ps.setString(ix, fieldValue);
                  break;
               // The integer kinds all go through parseInt: "42" binds 42, while "4.2" makes
               // parseInt throw into the catch below.
               case Types.TINYINT:
                  ps.setInt(ix, Integer.parseInt(fieldValue));
                  break;
               // NUMERIC, DECIMAL and REAL are bound as double, so "12.50" binds 12.5 with no
               // fixed scale.
               case Types.NUMERIC:
                  ps.setDouble(ix, Double.parseDouble(fieldValue));
                  break;
               case Types.DECIMAL:
                  ps.setDouble(ix, Double.parseDouble(fieldValue));
                  break;
               case Types.INTEGER:
                  ps.setInt(ix, Integer.parseInt(fieldValue));
                  break;
               case Types.SMALLINT:
                  ps.setInt(ix, Integer.parseInt(fieldValue));
                  break;
               // FLOAT is the only type bound as a Java float.
               case Types.FLOAT:
                  ps.setFloat(ix, Float.parseFloat(fieldValue));
                  break;
               case Types.REAL:
                  ps.setDouble(ix, Double.parseDouble(fieldValue));
                  break;
               // The string must match getJavaTimestampFormat; the getTime() milliseconds of the
               // parsed value become the Timestamp.
               case Types.TIMESTAMP:
                  ps.setTimestamp(ix, new Timestamp(Util.strToDate(fieldValue,
                                                    getJavaTimestampFormat()).
                                                    getTime()));
                  break;
               default:
                  ps.setString(ix, fieldValue);
                  break;
            }
         }
         else
         {
            ps.setNull(ix, fieldType);
         }
      }
      catch(Exception e)
      {
         Util_Logger.error( logger, 
                            "Error setting prepared statement parameter " + 
                                          ix + " to " + fieldValue + ": " + 
                                          e.getMessage(), 
                            e);
      }
   }

   /**
    * Adds the owner in front when one is given. ("HR","EMP") gives HR.EMP and a blank owner gives
    * EMP. The owner is used whole, so "DB.HR" gives DB.HR.EMP.
    */
   public String getTableReference(String dbOwner, String tableName)
   {
      if(Util.isBlank(dbOwner))
      {
         return tableName;
      }
      else
      {
         return dbOwner + "." + tableName;
      }
   }

   /**
    * Counts matching rows in INFORMATION_SCHEMA.TABLES and returns whether the count is above
    * zero. An owner with one part is read as the schema. With two or more parts, the first is the
    * catalog and the second is the schema, and any further parts are ignored. An SQLException is
    * logged and the method returns false.
    */
   public boolean checkTableExists(Connection conn, String dbOwner, String tableName) throws ApplicationException
   {
      boolean tableExists = false;
      Statement st = null;
      ResultSet rs = null;
      try
      {
         // DEFAULT EXAMPLE: SELECT count(1) FROM INFORMATION_SCHEMA.TABLES 
         // WHERE TABLE_NAME = 'TEST_PARAMETER'
         // DEFAULT EXAMPLE WITH OWNER: SELECT count(1) FROM INFORMATION_SCHEMA.TABLES 
         // WHERE TABLE_NAME = 'TEST_PARAMETER' AND TABLE_SCHEMA = 'NEM_DEV'
         // DEFAULT EXAMPLE WITH CATALOGUE: SELECT count(1) FROM NEMS_DEV.INFORMATION_SCHEMA.TABLES 
         // WHERE TABLE_NAME = 'TEST_PARAMETER' AND TABLE_CATALOG = 'NEMS_DEV' AND TABLE_SCHEMA = 'NEM_DEV'

         st = conn.createStatement();
         // Stays empty unless the owner has at least two parts with a non-blank first part, as in
         // the catalogue example above.
         String catalogue = "";
         if(!Util.isBlank(dbOwner))
         {
            String[] owners = Util.getColumns(dbOwner,'.');
            if(owners.length > 1)
            {
               // 3-part table name
               // The first part overrides catalogue in front of information_schema.
               if(!Util.isBlank(owners[0]))
               {
                  catalogue = owners[0] + ".";
               }
            }
         }
         String sql = "SELECT count(1) FROM " + catalogue + 
                      "INFORMATION_SCHEMA.TABLES " + 
                      "WHERE TABLE_NAME = '" + tableName + "'";
         if(!Util.isBlank(dbOwner))
         {
            String[] names = Util.getColumns(dbOwner,'.');
            // A blank catalog or schema part adds no filter for that part.
            if(names.length == 1)
            {
               // One qualifier is taken to be schema.
               sql = sql + " AND TABLE_SCHEMA = '" + names[0] + "'";
            }
            else
            {
               if(!Util.isBlank(names[0]))
               {
                  sql = sql + " AND TABLE_CATALOG = '" + names[0] + "'";
               }
               if(!Util.isBlank(names[1]))
               {
                  sql = sql + " AND TABLE_SCHEMA = '" + names[1] + "'";
               }
            }
         }
         rs = st.executeQuery(sql);
         // COUNT yields a single row; the loop keeps the last value read.
         while(rs.next())
         {
            tableExists = rs.getInt(1) > 0;
         }
         // Closed here on success; on the error path the catch block closes them one by one, each
         // in its own try.
         rs.close();
         st.close();
      }
      catch (SQLException e)
      {
         if(rs != null)
         {
            try
            {
               rs.close();
            }
            catch(Exception f) { }
         }
         if(st != null)
         {
            try
            {
               st.close();
            }
            catch(Exception f) { }
         }
         Util_Logger.error(logger, "Detected error in checkTableExists: " + e.getMessage(), e);
      }
      return tableExists;
   }

   /**
    * Uses the same owner parsing and catalog prefix as checkTableExists, but queries
    * INFORMATION_SCHEMA.COLUMNS with an extra COLUMN_NAME filter. Returns false after logging an
    * SQLException.
    */
   public boolean checkColumnExists(Connection conn, String dbOwner, String tableName, String columnName) throws ApplicationException
   {
      boolean columnExists = false;
      Statement st = null;
      ResultSet rs = null;
      try
      {
         // DEFAULT EXAMPLE:
         // SELECT count(1) FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = 'TEST_PARAMETER' AND COLUMN_NAME = 'LONG_TERM_FLAG' 
         //
         // DEFAULT EXAMPLE WITH OWNER: 
         // SELECT count(1) FROM INFORMATION_SCHEMA.COLUMNS
         // WHERE TABLE_NAME = 'TEST_PARAMETER'
         // AND COLUMN_NAME = 'LONG_TERM_FLAG'
         // AND TABLE_SCHEMA = 'NEM_DEV'
         //
         // DEFAULT EXAMPLE WITH CATALOGUE: 
         // SELECT count(1) FROM NEMS_DEV.INFORMATION_SCHEMA.COLUMNS
         // WHERE TABLE_NAME = 'TEST_PARAMETER'
         // AND COLUMN_NAME = 'LONG_TERM_FLAG'
         // AND TABLE_CATALOG = 'NEMS_DEV' 
         // AND TABLE_SCHEMA = 'NEM_DEV'

         st = conn.createStatement();
         String catalogue = "";
         if(!Util.isBlank(dbOwner))
         {
            String[] owners = Util.getColumns(dbOwner,'.');
            if(owners.length > 1)
            {
               // 3-part table name
               // The first part overrides catalogue in front of information_schema.
               if(!Util.isBlank(owners[0]))
               {
                  catalogue = owners[0] + ".";
               }
            }
         }
         String sql = "SELECT count(1) FROM " + catalogue + "INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = '" + tableName + "'" + 
                      " AND COLUMN_NAME = '" + columnName + "'"; 
         if(!Util.isBlank(dbOwner))
         {
            String[] names = Util.getColumns(dbOwner,'.');
            if(names.length == 1)
            {
               // One qualifier is taken to be schema.
               sql = sql + " AND TABLE_SCHEMA = '" + names[0] + "'";
            }
            else
            {
               if(!Util.isBlank(names[0]))
               {
                  sql = sql + " AND TABLE_CATALOG = '" + names[0] + "'";
               }
               if(!Util.isBlank(names[1]))
               {
                  sql = sql + " AND TABLE_SCHEMA = '" + names[1] + "'";
               }
            }
         }
         rs = st.executeQuery(sql);
         while(rs.next())
         {
            columnExists = rs.getInt(1) > 0;
         }
         rs.close();
         st.close();
      }
      catch (SQLException e)
      {
         if(rs != null)
         {
            try
            {
               rs.close();
            }
            catch(Exception f) { }
         }
         if(st != null)
         {
            try
            {
               st.close();
            }
            catch(Exception f) { }
         }
         Util_Logger.error(logger, "Detected error in checkColumnExists: " + e.getMessage(), e);
      }
      return columnExists;
   }

   /**
    * Builds a filter fragment for subclass tablespace queries. For example, prep "AND", column TS
    * and tablespaces {"A","B"} give " AND TS in ('A','B')". Returns an empty string when config or
    * the list is missing or empty, so a caller can append the result without checking.
    */
   protected String getTablespaceToReportSQL(String prep, String tablespaceColumn)
   {
      if(itsConfig == null)
      {
         return "";
      }
      if(itsConfig.DbTablespacesToReport == null)
      {
         return "";
      }
      if(itsConfig.DbTablespacesToReport.length == 0)
      {
         return "";
      }
      StringBuilder sb = new StringBuilder();
      sb.append(" ");
      sb.append(prep);
      sb.append(" ");
      sb.append(tablespaceColumn);
      sb.append(" in (");
      // The separator is empty before the first name and a comma before each later one.
      String sep = "";
      for(String ts : itsConfig.DbTablespacesToReport)
      {
         sb.append(sep);
         sb.append("'");
         sb.append(ts);
         sb.append("'");
         sep = ",";
      }
      sb.append(")");
      return sb.toString();
   }
   
   /**
    * Override this in derived class to specify a specific delimiter
    * to be used for the script.
    * @return delimiter string or null
    */
   public String getScriptDelimiter()
   {
      return null;
   }   
}
