/*
 * Name and value pair holding one property in a PropItemCollection.
 */
package au.com.dranedex.Util;

class PropItem {
	public String Name;
	public String Value;
}
