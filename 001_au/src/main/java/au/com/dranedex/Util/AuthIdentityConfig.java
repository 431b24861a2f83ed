/*
 * Identity data: users keyed by string, plus a list of roles; both start as empty collections.
 */
package au.com.dranedex.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class AuthIdentityConfig
{
   public Map<String,IdentityPrincipal> Users = new HashMap<String, IdentityPrincipal>();
   
   public List<IdentityRole> Roles = new ArrayList<IdentityRole>();
}
