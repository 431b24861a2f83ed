/*
 * Passes the installer's current InstallData to the shared automatedInstallDataManager whenever
 * the panel action runs, so other code can reach installer variables through it.
 */
package au.com.dorrodor.izpack.install;

import com.izforge.izpack.api.data.InstallData;
import com.izforge.izpack.api.data.PanelActionConfiguration;
import com.izforge.izpack.api.handler.AbstractUIHandler;
import com.izforge.izpack.data.PanelAction;

public class automatedInstallDataAction implements PanelAction {
    @Override
    public void initialize(PanelActionConfiguration panelActionConfiguration) {

    }

    @Override
    public void executeAction(InstallData installData, AbstractUIHandler abstractUIHandler) {
        // Overwrites any data stored earlier, so the manager always holds the most recent run's
        // data.
        automatedInstallDataManager.getInstance().setData(installData);
    }
}
