/*
 * Holds one InstallData reference in a singleton so that code run outside a panel can read and
 * write installer variables. setData must be called first; until then getVariable returns null,
 * and setVariable and refreshVariables do nothing.
 */
package au.com.dorrodor.izpack.install;

import com.izforge.izpack.api.data.InstallData;

public class automatedInstallDataManager {
	private InstallData data;

	private automatedInstallDataManager() {
	}

	/**
	 * Holder idiom: the JVM creates the instance on the first getInstance call, and class
	 * initialization makes that creation thread-safe.
	 */
	private static class SingletonHolder {
		private static automatedInstallDataManager instance = new automatedInstallDataManager();
	}
	public static automatedInstallDataManager getInstance() { return SingletonHolder.instance; }

	public InstallData getData() {
		return data;
	}
	public void setData(InstallData data) {
		this.data = data;
	}

	public String getVariable(String variableName)
	{
		if(data != null) {
			return data.getVariable(variableName);
		} else {
			return null;
		}
	}

	public void setVariable(String variableName, String value)
	{
		if(data != null) {
			data.setVariable(variableName, value);
		}
	}
	public void refreshVariables()
	{
		if(data != null) {
			data.refreshVariables();
		}
	}
}
