/*
 * Holds database status, with Space created empty on construction.
 */
package au.com.dranedex.Util;

class DatabaseStatus {
	public DatabaseStatusSpace Space;

	public DatabaseStatus() {
		Space = new DatabaseStatusSpace();
	}
}
