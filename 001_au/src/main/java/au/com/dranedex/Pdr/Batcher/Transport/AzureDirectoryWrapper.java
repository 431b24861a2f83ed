/*
 * Holds a list of AzureBlob entries, which starts empty, and a marker string.
 */
package au.com.dranedex.Pdr.Batcher.Transport;

import java.util.ArrayList;
import java.util.List;

class AzureDirectoryWrapper 
{
	public List<AzureBlob> Blobs = new ArrayList<AzureBlob>();
	public String NextMarker;
}
