/*
 * Returns a new CryptProviderDES built from the given salt, whatever the salt.
 */
package au.com.dranedex.Util;

public class CryptProviderFactory {
	public static CryptProviderInt getProvider(String salt) {
		return new CryptProviderDES(salt);		
	}
}
