/*
 * JSON-mapped user with id, password, an integer active flag and a role list that starts empty.
 */
package au.com.dranedex.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON formatted Identity principal.<p>
 * 
 */

public class IdentityPrincipal
{
	public String User_Id;
	public String Password;
	public int Is_Active;
	public List<IdentityRole> Roles = new ArrayList<IdentityRole>();
}
