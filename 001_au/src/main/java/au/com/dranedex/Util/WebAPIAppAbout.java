package au.com.dranedex.Util;

/**
 * A web API class for showing the application name, version, start time and host
 */

@WebPath("/api/app/about")
public class WebAPIAppAbout {

	@WebGET(Action=AuthorisationActionEnum.READ, Authentication=WebSecurityAuthenticationEnum.PUBLIC)
	@WebContent(WebContent.MediaType.APPLICATION_JSON)
	public String getAbout() throws Exception {

		ApplicationManager mgr = ApplicationManager.getInstance();
		appAboutWrapper about = new appAboutWrapper();
		about.App.Name = mgr.getApplication().getAppName();
		about.App.Version = mgr.getApplication().getAppVersion();
		about.App.StartDate = mgr.getStartDate();
		about.App.Hostname = System.getProperty("hostname");

		return JsonUtilities.toJson(about);
	}
}
