/*
 * Splits an optional dotted owner into database and owner parts, then builds the qualified table
 * name and a sys reference prefix. With one part, e.g. ("HR","EMP"), the result is HR.EMP. With
 * two or more, e.g. ("DB.HR","EMP"), the result is DB.HR.EMP with sys ref "DB.sys.", and parts
 * after the second are ignored.
 */
package au.com.dranedex.Util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class to deal with 3-part table names.
 */
public class DbHandler3PartTable
{
   private static Logger logger = LoggerFactory.getLogger(DbHandler3PartTable.class);
   private String itsDb;
   private String itsOwner;
   private String itsFullTable;
   private String itsSysRef;

   public DbHandler3PartTable(String dbOwner, String tableName)
   {
      itsDb = "";
      itsOwner = "";
      itsFullTable = tableName;
      if(!Util.isBlank(dbOwner))
      {
         String[] owners = Util.getColumns(dbOwner, '.');
         if(owners.length == 1)
         {
            // 1 part: owner only
            itsOwner = owners[0];
            itsFullTable = itsOwner + "." + tableName;
         }
         else if(owners.length >= 2)
         {
            // 2+ parts: database and owner
            itsDb = owners[0];
            itsOwner = owners[1];
            itsFullTable = itsDb + "." + itsOwner + "." + tableName;
         }
      }
      // Without a database part, the sys ref is the empty itsDb, giving callers an empty prefix.
      itsSysRef = itsDb;
      if(!Util.isBlank(itsDb))
      {
         itsSysRef = itsDb + ".sys.";
      }
   }

   public String getDb()
   {
      return itsDb;
   }

   public String getFullTable()
   {
      return itsFullTable;
   }

   public String getSysRef()
   {
      return itsSysRef;
   }
}
