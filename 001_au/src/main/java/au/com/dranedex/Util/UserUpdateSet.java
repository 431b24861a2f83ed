/*
 * Holds a list of IdentityRole entries that starts empty, the same shape as UpdateSet.
 */
package au.com.dranedex.Util;

import java.util.ArrayList;
import java.util.List;

class UserUpdateSet {
	public List<IdentityRole> Roles;
	
	public UserUpdateSet() {
		this.Roles = new ArrayList<IdentityRole>();
	}
}
