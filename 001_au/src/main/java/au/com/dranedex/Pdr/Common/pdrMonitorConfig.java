package au.com.dranedex.Pdr.Common;

/**
 * Bundles the configuration settings the application supplies when initialising
 * {@link pdrMonitorManager}
 */
public class pdrMonitorConfig {

	/** Identifier for this application instance */
	public String itsAppInstanceId;

	/** Directory used for monitoring overflow files */
	public String itsOverflowDir;

	/** Maximum number of monitoring records held in the cache */
	public int itsMaxCacheRecords;

	/** True to enable the monitor listener */
	public boolean enableListener;

}
