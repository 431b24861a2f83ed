/*
 * Runs as an installer panel action: it passes the install data to the shared
 * automatedInstallDataManager, which mmsdmOracleDirectoryValidator later uses to read and set
 * variables, and adds a configured title as a message.
 */
package au.com.dorrodor.izpack.install;

import com.izforge.izpack.api.data.InstallData;
import com.izforge.izpack.api.data.PanelActionConfiguration;
import com.izforge.izpack.api.handler.AbstractUIHandler;
import com.izforge.izpack.data.PanelAction;

public class automatedInstallDataAction implements PanelAction {

    private String itsTitle;

    @Override
    public void initialize(PanelActionConfiguration aConfig) {
        // The default is null when no title is configured, which skips the title override below.
        itsTitle = aConfig.getProperty("title", null);
    }
    
    @Override
    public void executeAction(InstallData aData, AbstractUIHandler aHandler) {

        automatedInstallDataManager theManager = automatedInstallDataManager.getInstance();
        theManager.setData(aData);

        //Override the installer title with the configured one
        if (itsTitle != null) {
            customMessages theMessages = new customMessages();
            theMessages.put("installer.reversetitle", itsTitle);
            // The new message set holds only the reversed-title key.
            aData.getMessages().add(theMessages);
        }
    }
    
}
