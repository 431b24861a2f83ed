package au.com.dranedex.Util;

/**
 * JSON formatted Identity grants.<p>
 * 
 */

class IdentityGrants extends IdentityRole
{
	/**
	 * Adds the user id to the role fields inherited from IdentityRole.
	 */
	public String User_Id;
}
