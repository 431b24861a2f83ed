package au.com.dranedex.Pdr.Batcher.API;

import java.util.ArrayList;
import java.util.List;

/**
 * A web API class for showing batcher thread configuration information
 */
 
class ConfigSet {
	/**
	 * Serialised as the configuration response, one entry per non-transient field.
	 */
	List<ConfigItem> properties = new ArrayList<ConfigItem>();
}
