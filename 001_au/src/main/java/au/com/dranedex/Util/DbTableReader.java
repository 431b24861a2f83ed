/*
 * Callback that builds one object from the result set's current row.
 */
package au.com.dranedex.Util;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface DbTableReader<T> {
	T loadFromRset(ResultSet rs) throws SQLException;
}
