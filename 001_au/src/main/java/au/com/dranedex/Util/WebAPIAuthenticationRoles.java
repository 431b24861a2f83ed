package au.com.dranedex.Util;

/**
 * A web API class for showing and saving the roles of the identity provider
 */

@WebPath("/api/authentication/roles")
public class WebAPIAuthenticationRoles {

	/**
	 * @return the roles as {"Roles":[{"Role_Id":..,"Is_Active":..}]}, the form the POST takes
	 */
	@WebGET(Action=AuthorisationActionEnum.READ)
	@WebContent(WebContent.MediaType.APPLICATION_JSON)
	public String getRoles() throws Exception {

		UpdateSet set = new UpdateSet();
		set.Roles = AuthenticationManager.getInstance().getRoles();

		return JsonUtilities.toJson(set);
	}

	@WebPOST(Action=AuthorisationActionEnum.WRITE, AdminAccessOnly=true)
	@WebContent(WebContent.MediaType.TEXT_PLAIN)
	public String updateRoles(String postData) throws Exception {

		UpdateSet set = JsonUtilities.fromJson(postData, UpdateSet.class);
		AuthenticationManager.getInstance().updateRoles(set.Roles);

		return "Saved " + set.Roles.size() + " roles";
	}
}
