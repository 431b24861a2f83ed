/*
 * Holds one appAbout in field App, created in the constructor.
 */
package au.com.dranedex.Util;

class appAboutWrapper
{
	public appAbout App;

	public appAboutWrapper()
	{
		App = new appAbout();
	}
}
