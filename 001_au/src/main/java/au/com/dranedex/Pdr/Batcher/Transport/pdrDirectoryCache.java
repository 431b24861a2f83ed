/*
 * Wraps one public, thread-safe map from strings to dates, which rejects null keys and values.
 */
package au.com.dranedex.Pdr.Batcher.Transport;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class pdrDirectoryCache
{
	public Map<String, Date> FileList;

	pdrDirectoryCache()
	{
		FileList = new ConcurrentHashMap<String, Date>();
	}
}
