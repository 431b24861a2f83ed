/*
 * Generic holder for one public list, which stays null until assigned.
 */
package au.com.dranedex.Util;

import java.util.List;

class listContainer<T>
{
	public List<T> list;
}
