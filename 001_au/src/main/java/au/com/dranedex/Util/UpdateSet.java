/*
 * Carries a list of IdentityRole entries, created empty by the constructor.
 */
package au.com.dranedex.Util;

import java.util.ArrayList;
import java.util.List;

class UpdateSet {
	public List<IdentityRole> Roles;
	
	public UpdateSet() {
		this.Roles = new ArrayList<IdentityRole>();
	}
}
