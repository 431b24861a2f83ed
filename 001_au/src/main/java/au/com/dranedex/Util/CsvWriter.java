package au.com.dranedex.Util;

import java.io.PrintWriter;

/**
 * Writes comma separated records, one field at a time.<p>
 * Fields holding a comma, quote or line break are enclosed in double quotes with inner quotes doubled; null is written as an empty field.
 */
public class CsvWriter
{
	private PrintWriter itsOut;
	private boolean itsNewRecord = true;

	/**
	 * @param out the stream on which to write the records
	 */
	public CsvWriter(PrintWriter out)
	{
		itsOut = out;
	}

	/**
	 * Writes the next field of the current record
	 *
	 * @param value the field value, may be null
	 */
	public void put(String value)
	{
		if (!itsNewRecord)
			itsOut.print(',');
		itsNewRecord = false;
		if (value == null)
			return;
		if (value.indexOf(',') >= 0 || value.indexOf('"') >= 0 || value.indexOf('\n') >= 0 || value.indexOf('\r') >= 0)
			value = "\"" + value.replace("\"", "\"\"") + "\"";
		itsOut.print(value);
	}

	/**
	 * Ends the current record
	 */
	public void nl()
	{
		itsOut.println();
		itsNewRecord = true;
	}

	public void flush()
	{
		itsOut.flush();
	}

	public void close()
	{
		itsOut.close();
	}
}
