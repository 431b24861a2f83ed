/*
 * Outcome of matching a request path: a match flag plus parameter values keyed by parameter name.
 */
package au.com.dranedex.Util;

import java.util.HashMap;
import java.util.Map;

public class WebExecutionParams {

	public boolean Matches = false;
	public Map<String, String> Params = new HashMap<String, String>();
	
}
