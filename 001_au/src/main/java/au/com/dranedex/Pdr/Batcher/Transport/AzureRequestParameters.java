/*
 * Gathers what describes one request: the method, standard headers as separate string fields, the
 * resource, and any extra headers and query parameters. Both maps are TreeMaps, so iterating them
 * yields names in sorted order.
 */
package au.com.dranedex.Pdr.Batcher.Transport;

import java.util.Map;
import java.util.TreeMap;

class AzureRequestParameters 
{
	public String method;
	public String md5;
	public String content_encoding;
	public String content_language;
	public String content_length;
	public String content_type;
	public String legacy_date;
	public String if_modified_since;
	public String if_match;
	public String if_none_match;
	public String if_unmodified_since;
	public String range;
	public String resource;
	public Map<String, String> headers = new TreeMap<String, String>();
	public Map<String, String> parameters = new TreeMap<String, String>();
}
