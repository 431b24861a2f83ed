/*
 * A sorted key-to-text map that can be passed wherever IzPack expects a Messages object. get and
 * newMessages return null, add does nothing, and getMessages returns the map itself.
 */
package au.com.dorrodor.izpack.install;

import com.izforge.izpack.api.resource.Messages;

import java.util.Map;
import java.util.TreeMap;

@SuppressWarnings("serial")
public class customMessages extends TreeMap<String, String> implements Messages
{
	@Override
	public String get(String resKey, Object... params) {
		return null;
	}

	@Override
	public void add(Messages add) {
	}

	@Override
	public Map<String, String> getMessages() {
		return this;
	}

	@Override
	public Messages newMessages(String iso3) {
		return null;
	}
}
