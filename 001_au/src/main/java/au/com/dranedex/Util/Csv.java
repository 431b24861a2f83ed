package au.com.dranedex.Util;

/**
 * Delimited line format, such as NEM CSV records, holding its column separator.
 */
public class Csv
{
	private char itsSep;

	/**
	 * @param sep the column separator
	 */
	public Csv(char sep)
	{
		itsSep = sep;
	}
}
