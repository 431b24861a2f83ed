package au.com.dranedex.Util;

import java.util.Properties;
import java.util.TreeSet;

/**
 * A web API class for showing the application configuration.
 * Values of keys naming a password, key or secret are masked.
 */

@WebPath("/api/app/configuration")
public class WebAPIAppConfiguration {

	@WebGET(Action=AuthorisationActionEnum.READ, AdminAccessOnly=true)
	@WebContent(WebContent.MediaType.APPLICATION_JSON)
	public String getConfiguration() throws Exception {

		PropItemCollection set = new PropItemCollection();
		Properties props = ApplicationManager.getInstance().getConfiguration();
		if (props != null) {
			for (String name : new TreeSet<String>(props.stringPropertyNames())) {
				String lower = name.toLowerCase();
				PropItem item = new PropItem();
				item.Name = name;
				// The configured text as it stands, so no vault secret is resolved
				item.Value = (lower.contains("password") || lower.contains("key") || lower.contains("secret")) ? "********" : (String) props.get(name);
				set.properties.add(item);
			}
		}

		return JsonUtilities.toJson(set);
	}
}
