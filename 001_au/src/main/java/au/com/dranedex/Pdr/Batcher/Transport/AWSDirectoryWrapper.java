/*
 * Holds a list of AWSBlob entries, which starts empty, and a continuation token string.
 */
package au.com.dranedex.Pdr.Batcher.Transport;

import java.util.ArrayList;
import java.util.List;

class AWSDirectoryWrapper 
{
	public List<AWSBlob> Blobs = new ArrayList<AWSBlob>();
	public String NextContinuationToken;
}
