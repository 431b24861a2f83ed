/*
 * Holds the column map and primary-key list for one schema/table pair, filled by getDbMetaData
 * through the DbHandler's getColumnList and getPkList. Columns load first because the key step
 * marks each listed column in that map. The getters return null until getDbMetaData has run.
 */
package au.com.dranedex.Util;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DbHandlerMetadata
{
   private static Logger logger = LoggerFactory.getLogger(DbHandlerMetadata.class);
   private String itsTable;
   private String itsSchema;
   private Map<String, DbHandlerField> itsColumns;
   private List<String> itsPkColumns;

   public DbHandlerMetadata(String schema, String table) throws Exception
   {
      itsSchema = schema;
      itsTable = table;
   }

   public String getSchema()
   {
      return itsSchema;
   }

   public String getTable()
   {
      return itsTable;
   }

   public void getDbMetaData(Connection conn, DbHandler dbh) throws ApplicationException
   {
      try
      {
         itsColumns = dbh.getColumnList(conn, itsSchema, itsTable);
      }
      catch(Exception e)
      {
         Util_Logger.error(logger, "Error loading column meta-data for " + itsSchema + " " + itsTable + ": " + e.getMessage(), e);
      }

      // Each load has its own catch, so a failed column load is logged and the key step still
      // runs. With no column map, that step throws too and is logged as well.
      try
      {
         itsPkColumns = dbh.getPkList(conn, itsSchema, itsTable);
         for(String itsPkColumn : itsPkColumns)
         {
            DbHandlerField column = itsColumns.get(itsPkColumn);
            column.setIsPrimaryKey(true);
         }
      }
      catch(Exception e)
      {
         Util_Logger.error(logger, "Error loading PK column meta-data for " + itsSchema + " " + itsTable + ": " + e.getMessage(), e);
      }
   }
   
   public Map<String, DbHandlerField> getColumnList()
   {
      return itsColumns;
   }

   public List<String> getPkList()
   {
      return itsPkColumns;
   }
}
