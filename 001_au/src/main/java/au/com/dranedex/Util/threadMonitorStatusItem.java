/*
 * Node in a status report tree: a leaf holds a name and a value, a group holds a name and a list
 * of child nodes, and threadMonitor renders the tree as indented text.
 */
package au.com.dranedex.Util;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.ArrayList;
import java.util.List;

@XStreamAlias("status")
public class threadMonitorStatusItem
{
	private String name;
	private String value;
	private List<threadMonitorStatusItem> statusList;
	
	/**
	 * The leaf constructor leaves statusList null, so addItem must not be called on a leaf.
	 */
	public threadMonitorStatusItem(String name, String value)
	{
		this.name = name;
		this.value = value;
	}
	public threadMonitorStatusItem(String name)
	{
		this.name = name;
		this.statusList = new ArrayList<threadMonitorStatusItem>();
	}
	public String getName() { return this.name; }
	public String getValue() { return this.value; }
	public List<threadMonitorStatusItem> getStatusList() { return this.statusList; }
	public void addItem(String name, String value) { this.statusList.add(new threadMonitorStatusItem(name, value)); }
	/**
	 * The numeric overloads store decimal text, so every leaf value is a string.
	 */
	public void addItem(String name, int value) { this.statusList.add(new threadMonitorStatusItem(name, Integer.toString(value))); }
	public void addItem(String name, long value) { this.statusList.add(new threadMonitorStatusItem(name, Long.toString(value))); }
	public void addItem(threadMonitorStatusItem item) { this.statusList.add(item); }
}
