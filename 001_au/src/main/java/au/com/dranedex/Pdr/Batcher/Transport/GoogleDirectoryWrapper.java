/*
 * Holds prefix strings and GoogleBlob items, both starting empty, and a page token that is null
 * until set.
 */
package au.com.dranedex.Pdr.Batcher.Transport;

import java.util.ArrayList;
import java.util.List;

class GoogleDirectoryWrapper 
{
	public List<String> prefixes = new ArrayList<String>();
	public List<GoogleBlob> items = new ArrayList<GoogleBlob>();
	public String nextPageToken;
}
