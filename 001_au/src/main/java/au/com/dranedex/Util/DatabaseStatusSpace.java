/*
 * Wraps the tablespace statistics list, which stays null until assigned.
 */
package au.com.dranedex.Util;

import java.util.List;

class DatabaseStatusSpace {
	public List<DbSpaceStats> Tablespaces;
}
