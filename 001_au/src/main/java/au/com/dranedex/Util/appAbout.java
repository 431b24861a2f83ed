/*
 * Holds an application's name, version, start date and host name.
 */
package au.com.dranedex.Util;

import java.util.Date;

class appAbout
{
	public String Name;
	public String Version;
	public Date StartDate;
	public String Hostname;
	
	public appAbout()
	{
	}
}
