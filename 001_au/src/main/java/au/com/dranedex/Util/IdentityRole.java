/*
 * Role row whose int active flag getIsActive exposes as a boolean.
 */
package au.com.dranedex.Util;

public class IdentityRole {
	public String Role_Id;
	public int Is_Active;
	
	public boolean getIsActive() {
		return Util.intToBoolean(this.Is_Active);
	}
}
