/*
 * Keeps one process-wide reference to the installer's InstallData and offers variable reads and
 * writes guarded against null. Until setData runs, reads return null and writes do nothing.
 */
package au.com.dorrodor.izpack.install;

import com.izforge.izpack.api.data.InstallData;

public class automatedInstallDataManager {
    private InstallData data;

    private automatedInstallDataManager() {

    }

    /**
     * JVM class initialization creates the single instance lazily, on the first getInstance call,
     * with no explicit locking.
     */
    private static class SingletonHolder {
        private static automatedInstallDataManager instance = new automatedInstallDataManager();
    }

    public static automatedInstallDataManager getInstance() {
        return SingletonHolder.instance;
    }

    public InstallData getData() {
        return data;
    }
    public void setData(InstallData data) {
        this.data = data;
    }

    public String getVariable(String key) {
        if(data != null) {
            return data.getVariable(key);
        }
        return null;
    }

    public void setVariable(String key, String value) {
        if(data != null) {
            System.out.println(key + " before : " + data.getVariable(key));
            data.setVariable(key, value);
            System.out.println(key + " after : " + data.getVariable(key));
        }
    }
}
