/*
 * Holds one column's name, type name, JDBC type id, length, scale and position, plus a primary-key
 * flag set after construction. compareTo orders fields by column number, so sorting follows table
 * column order; comparing with anything else throws ClassCastException.
 */
package au.com.dranedex.Util;

public class DbHandlerField implements Comparable
{
   private String itsFieldName;
   private String itsFieldType;
   private int itsFieldTypeId;
   private int itsDataLength;
   private int itsDataScale;
   private int itsColumnNumber;
   /**
    * False unless setIsPrimaryKey is called, as DbHandlerMetadata does for each name in the key
    * list.
    */
   private boolean itsIsPrimaryKey;

   public DbHandlerField(String fieldName,
      String fieldType,
      int fieldTypeId,
      int dataLength,
      int dataScale,
      int columnNumber)
   {
      itsFieldName = fieldName;
      itsFieldType = fieldType;
      itsFieldTypeId = fieldTypeId;
      itsDataLength = dataLength;
      itsDataScale = dataScale;
      itsColumnNumber = columnNumber;
   }

   public String getFieldName()
   {
      return itsFieldName;
   }

   public String getFieldType()
   {
      return itsFieldType;
   }

   public int getFieldTypeId()
   {
      return itsFieldTypeId;
   }

   public int getDataLength()
   {
      return itsDataLength;
   }

   public int getDataScale()
   {
      return itsDataScale;
   }

   public int getColumnNumber()
   {
      return itsColumnNumber;
   }

   public boolean getIsPrimaryKey()
   {
      return itsIsPrimaryKey;
   }

   public void setIsPrimaryKey(boolean value)
   {
      itsIsPrimaryKey = value;
   }

   /**
    * Columns 2 and 5 compare negative. Equal numbers compare 0 even when the names differ, so a
    * sorted set keeps only one of them.
    */
   public int compareTo(Object object) throws ClassCastException
   {
      if(object instanceof DbHandlerField)
      {
         DbHandlerField field = (DbHandlerField)object;
         // order by column number
         Integer myCol = new Integer(itsColumnNumber);
         Integer theirCol = new Integer(field.getColumnNumber());
         return myCol.compareTo(theirCol);
      }
      else
      {
         throw new ClassCastException("A DbHandlerField object expected.");
      }
   }
}
