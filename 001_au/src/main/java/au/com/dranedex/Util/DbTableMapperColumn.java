/*
 * Ties one column name to its reflected field and column definition.
 */
package au.com.dranedex.Util;

import java.lang.reflect.Field;

public class DbTableMapperColumn {

	public String ColumnName;
	public Field objectProperty;
	public DbHandlerField Definition;

}
