/*
 * A single shared instance that caches table metadata and class-to-table mappers in two concurrent
 * maps. getMetadata loads a DbHandlerMetadata on the first request for a schema/table pair and
 * reuses it afterwards. getMapper builds a DbTableMapper from that metadata by matching column
 * names to the fields of a class and its superclasses. clearCache empties both maps and records
 * the flush time, after which each lookup loads again from the database.
 */
package au.com.dranedex.Util;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DbHandlerMetadataManager
{
   private static Logger logger = LoggerFactory.getLogger(DbHandlerMetadataManager.class);
   private ConcurrentMap<String, DbHandlerMetadata> itsObjects;
   /**
    * Time of construction or of the latest clearCache.
    */
   private java.util.Date itsCacheFlushDate = new java.util.Date();
   private ConcurrentMap<String, DbTableMapper> itsMappers;
   
   /**
    * Holder idiom: the instance is created the first time getInstance touches this class, and JVM
    * class initialisation creates it only once.
    */
   private static class SingletonHolder 
   { 
           private static DbHandlerMetadataManager instance = new DbHandlerMetadataManager();
   }

   private DbHandlerMetadataManager()
   {
      itsObjects = new ConcurrentHashMap<>();
      itsMappers = new ConcurrentHashMap<>();
   }
   
   public static DbHandlerMetadataManager getInstance() 
   {
           return SingletonHolder.instance;
   }

   public void clearCache()
   {
      synchronized(itsObjects)
      {
         itsObjects.clear();
      }
      itsMappers.clear();
      itsCacheFlushDate = new java.util.Date();
      Util_Logger.info(logger, "Flushed database structure cache");
   }

   public java.util.Date getCacheFlushDate()
   {
      return itsCacheFlushDate;
   }
   
   public DbHandlerMetadata getMetadata(Connection conn, DbHandler dbOps, String schema, String table) throws ApplicationException
   {
      DbHandlerMetadata dbobj = null;
      // Schema and table are joined with '_', e.g. HR and EMP give HR_EMP; a null schema gives
      // null_EMP.
      String key = schema + "_" + table;
      try
      {
         dbobj = itsObjects.get(key);
         // Two threads that miss together can both load. putIfAbsent keeps the first stored entry,
         // but each caller returns the object it built.
         if(dbobj == null)
         {
            dbobj = new DbHandlerMetadata(schema, table);
            dbobj.getDbMetaData(conn, dbOps);
            itsObjects.putIfAbsent(key, dbobj);
         }
      }
      catch(Exception e)
      {
         // Errors are logged, not thrown, and the caller gets whatever dbobj holds, possibly null.
         Util_Logger.error(logger, "Error loading meta-data for key " + key + ": " + e.getMessage(), e);
      }
      return dbobj;
   }
   
   /**
    * Collects declared fields of the class and each superclass, subclass first, including private
    * and static fields.
    */
   private List<Field> getAllModelFields(Class aModelClass)
   {
      List<Field> fieldList = new ArrayList<>();
      Class tmpClass = aModelClass;
      do{
          Collections.addAll(fieldList, tmpClass.getDeclaredFields() );
          tmpClass = tmpClass.getSuperclass();
      }while(tmpClass != null);
      return fieldList;
   }
   
   /**
    * The key joins schema, table and full class name with ':', so one table can map to several
    * classes. Metadata comes from DbManager.getDbHandler(), not from a handler passed in.
    */
   public DbTableMapper getMapper(Connection conn, Class clazz, String schema, String table) throws ApplicationException
   {
      // Key based on mapping between object class, database owner and table
      String key = schema + ":" + table + ":" + clazz.getName();
      DbTableMapper mapper = itsMappers.get(key);
      if(mapper == null)
      {
         // First time in - build mapping from available meta-data and objects using naming conventions
         // and save in hash
         DbHandlerMetadata dbmeta = getMetadata(conn, DbManager.getDbHandler(), schema, table);
         // Without metadata, no mapper is built or cached and null is returned.
         if(dbmeta != null)
         {
            mapper = new DbTableMapper();
            mapper.TableName = table;
            mapper.ClassName = clazz;
            List<Field> objectFields = getAllModelFields(clazz);
            Set<Map.Entry<String, DbHandlerField>> columns = dbmeta.getColumnList().entrySet();
            for(Map.Entry<String, DbHandlerField> column : columns) 
            {
               DbTableMapperColumn tc = new DbTableMapperColumn();
               tc.ColumnName = column.getKey();
               String tableField = column.getKey();
               tc.Definition = column.getValue();
               // Matching ignores case and tries the exact column name first, then the name with
               // underscores removed, so column ORDER_ID matches a field orderId. A
               // DbColumnMapping value takes the place of the field name in both tests.
               String tableFieldFlat = tableField;
               tableFieldFlat = tableFieldFlat.replace("_", "");
               for(Field objField : objectFields)
               {
                  String property = objField.getName();
                  DbColumnMapping cm = objField.getAnnotation(DbColumnMapping.class);
                  if(cm != null)
                  {
                     property = cm.value();
                  }
                  if(property.equalsIgnoreCase(tableField))
                  {
                     tc.objectProperty = objField;
                     // Made accessible so the mapper can reach private fields.
                     objField.setAccessible(true);
                     // The first match in getAllModelFields order wins, so a subclass field
                     // shadows a superclass field with the same name.
                     break;
                  }
                  else if(property.equalsIgnoreCase(tableFieldFlat))
                  {
                     tc.objectProperty = objField;
                     objField.setAccessible(true);
                     break;
                  }
               }
               // Columns with no matching field are left out of the mapper.
               if(tc.objectProperty != null)
               {
                  mapper.Columns.put(tc.ColumnName, tc);
               }
            }
            // Plain put: when two threads build the same key, the last one stored is kept.
            itsMappers.put(key, mapper);
         }
      }
      return mapper;
   }
}
