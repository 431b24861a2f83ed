/*
 * Describes one request: method, content headers and resource, plus extra headers and query
 * parameters in name-sorted TreeMaps.
 */
package au.com.dranedex.Pdr.Batcher.Transport;

import java.util.Map;
import java.util.TreeMap;

class GoogleRequestParameters 
{
	public String method;
	public String content_encoding;
	public String content_length;
	public String content_type;
	public String resource;
	public Map<String, String> headers = new TreeMap<String, String>();
	public Map<String, String> parameters = new TreeMap<String, String>();
}
