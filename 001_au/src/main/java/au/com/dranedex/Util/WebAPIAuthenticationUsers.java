package au.com.dranedex.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * A web API class for showing and saving the users of the identity provider and their roles
 */

@WebPath("/api/authentication/users")
public class WebAPIAuthenticationUsers {

	/**
	 * @return the users, without their password hashes
	 */
	@WebGET(Action=AuthorisationActionEnum.READ)
	@WebContent(WebContent.MediaType.APPLICATION_JSON)
	public String getUsers() throws Exception {

		List<IdentityPrincipal> users = new ArrayList<IdentityPrincipal>();
		List<IdentityPrincipal> cached = AuthenticationManager.getInstance().getUsers();
		if (cached != null) {
			for (IdentityPrincipal u : cached) {
				users.add(copyUser(u));
			}
		}

		return JsonUtilities.toJson(users);
	}

	/**
	 * Creates or updates a user; a blank password keeps the current one
	 */
	@WebPOST(Action=AuthorisationActionEnum.WRITE, AdminAccessOnly=true)
	@WebContent(WebContent.MediaType.TEXT_PLAIN)
	public String saveUser(String postData) throws Exception {

		IdentityPrincipal user = JsonUtilities.fromJson(postData, IdentityPrincipal.class);
		AuthenticationManager.getInstance().createUser(user);

		return "Saved user " + user.User_Id;
	}

	/**
	 * Replaces the roles of a user, given as {"Roles":[{"Role_Id":..,"Is_Active":..}]}
	 */
	@WebPOST(Action=AuthorisationActionEnum.WRITE, AdminAccessOnly=true, Path="${user}/roles")
	@WebContent(WebContent.MediaType.TEXT_PLAIN)
	public String updateUserRoles(String postData, String userId) throws Exception {

		UserUpdateSet set = JsonUtilities.fromJson(postData, UserUpdateSet.class);
		AuthenticationManager mgr = AuthenticationManager.getInstance();
		for (IdentityPrincipal u : mgr.getUsers()) {
			if (u.User_Id.equalsIgnoreCase(userId)) {
				IdentityPrincipal user = copyUser(u);
				user.Roles = set.Roles;
				mgr.createUser(user);
				return "Saved roles of user " + user.User_Id;
			}
		}
		throw new Exception("Unknown user " + userId);
	}

	/**
	 * Copies a user without the password, leaving the provider's cached object untouched
	 */
	private IdentityPrincipal copyUser(IdentityPrincipal u) {
		IdentityPrincipal copy = new IdentityPrincipal();
		copy.User_Id = u.User_Id;
		copy.Is_Active = u.Is_Active;
		copy.Roles = u.Roles;
		return copy;
	}
}
