package au.com.dranedex.Pdr.Batcher.API;

/**
 * A web API class for showing batcher thread configuration information
 */

class ConfigItem {
	public String Name;
	/**
	 * Left null when the config field's value is null.
	 */
	public String Value;
}
