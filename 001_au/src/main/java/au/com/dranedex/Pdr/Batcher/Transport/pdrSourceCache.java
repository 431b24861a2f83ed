package au.com.dranedex.Pdr.Batcher.Transport;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Container class for cache state between batcher agents for a processing source
 */
class pdrSourceCache {
	/** Contains a list of directories and calc date stamps by group */
	public Map<String, pdrDirectoryCache> DirList = new ConcurrentHashMap<String, pdrDirectoryCache>();
}
