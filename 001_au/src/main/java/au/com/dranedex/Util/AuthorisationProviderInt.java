package au.com.dranedex.Util;

import java.util.List;

/** 
 * Resolves the roles required for an action and the context a user's roles grant access to
 */
public interface AuthorisationProviderInt {
	
	/**
	 * The returned list must accept add, because checkAuthorisation appends the admin role to it.
	 */
	List<String> resolveRole(String method, AuthorisationActionEnum action) throws Exception;	
	String resolveRolesToContext(String sessionKey, String issuedTo, String adminRole, List<IdentityRole> roles) throws Exception;
}
