/*
 * Contract for a pluggable user store: configure it with an AuthenticationConfig first, then
 * authenticate users, change passwords, and read or save users and roles; getId names the
 * implementation.
 */
package au.com.dranedex.Util;

import java.util.List;

public interface IdentityProviderInt {
	public String getId();
	public IdentityPrincipal authenticateUser(String user, String password);
	public void updatePassword(String username, String password) throws Exception;
	public void configure(AuthenticationConfig config) throws Exception;
	public List<IdentityRole> getRoles() ;
	public int[] updateRoles(List<IdentityRole> roles) throws Exception;
	public List<IdentityPrincipal> getUsers();
	public void createUser(IdentityPrincipal user) throws Exception;
}
