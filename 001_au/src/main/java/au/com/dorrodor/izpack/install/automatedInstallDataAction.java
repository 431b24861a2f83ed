/*
 * A panel action that puts the current InstallData into the shared automatedInstallDataManager
 * singleton so that process jobs and validators can reach it. It then copies the configured title
 * and the non-null configured properties into a customMessages map and adds that map to the
 * installer's messages. initialize must run before executeAction so that the fields are filled.
 */
package au.com.dorrodor.izpack.install;

import com.izforge.izpack.api.data.InstallData;
import com.izforge.izpack.api.data.PanelActionConfiguration;
import com.izforge.izpack.api.handler.AbstractUIHandler;
import com.izforge.izpack.data.PanelAction;

import java.util.Map;

public class automatedInstallDataAction implements PanelAction {
	private String itsTitle;
	private Map<String, String> itsProperties;

	@Override
	public void initialize(PanelActionConfiguration panelActionConfiguration) {
		itsTitle = panelActionConfiguration.getProperty("title", null);
		itsProperties = panelActionConfiguration.getProperties();
	}

	@Override
	public void executeAction(InstallData data, AbstractUIHandler handler) {
		automatedInstallDataManager.getInstance().setData(data);
		customMessages messages = new customMessages();
		if(itsTitle != null) {
			messages.put("installer.reversetitle", itsTitle);
		}
		if(itsProperties != null) {
			for(String key : itsProperties.keySet()) {
				String value = itsProperties.get(key);
				if(value != null) {
					messages.put(key, value);
				}
			}
		}
		// An empty map is not added, so a configuration with no title and no non-null properties
		// leaves the installer's messages unchanged.
		if(messages.size()>0) {
			data.getMessages().add(messages);
		}
	}
}
