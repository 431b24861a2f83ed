/*
 * Username and password pair held as plain public strings.
 */
package au.com.dranedex.Util;

class UserCredentials {
	public String Username;
	public String Password;
}
