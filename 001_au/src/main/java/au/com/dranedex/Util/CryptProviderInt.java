/*
 * Contract for turning a password string into an encrypted string and back; either call may throw.
 */
package au.com.dranedex.Util;

public interface CryptProviderInt {
	public String encrypt(String password) throws Exception;
	public String decrypt(String password) throws Exception;
}
