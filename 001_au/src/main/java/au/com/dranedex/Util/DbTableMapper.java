/*
 * Maps a table's columns to class fields, keeping column insertion order for iteration.
 */
package au.com.dranedex.Util;

import java.util.LinkedHashMap;
import java.util.Map;

public class DbTableMapper {

	public String TableName;
	public Class ClassName;
	
	public Map<String, DbTableMapperColumn> Columns = new LinkedHashMap<String, DbTableMapperColumn>();
}
