/*
 * Callback that receives error and warning messages as plain strings.
 */
package au.com.dranedex.Util;

public interface LogListenerInt {
	public void error(String message);
	public void warning(String message);
}
