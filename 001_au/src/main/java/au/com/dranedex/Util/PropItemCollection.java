/*
 * List of PropItem entries, created empty so callers can add to it straight away.
 */
package au.com.dranedex.Util;

import java.util.ArrayList;
import java.util.List;

class PropItemCollection {
	public List<PropItem> properties;
	
	public PropItemCollection() {
		properties = new ArrayList<PropItem>();
	}
}
