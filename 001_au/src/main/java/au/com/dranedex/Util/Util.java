package au.com.dranedex.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * General static helpers used throughout the library and its applications:
 * string checks, property look-ups, date handling and file mask matching.
 */
public final class Util
{
	private static Logger logger = LoggerFactory.getLogger(Util.class);

	/**
	 * File mask mode where an exclude mask wins over an include mask
	 */
	public static final String MASK_MODE_EXCLUSIVE = "EXCLUSIVE";

	/**
	 * Properties files already loaded, by name
	 */
	private static Map<String, Properties> itsPropertiesFiles = new HashMap<String, Properties>();

	private Util()
	{
	}

	/**
	 * Checks whether a string is null, empty or white space only
	 *
	 * @param s string to check
	 * @return true if blank
	 */
	public static boolean isBlank(String s)
	{
		return s == null || s.trim().isEmpty();
	}

	/**
	 * Returns a default when a string is blank
	 *
	 * @param s string to check
	 * @param dflt value to return when s is blank
	 * @return s, or dflt when s is blank
	 */
	public static String isBlank(String s, String dflt)
	{
		return isBlank(s) ? dflt : s;
	}

	/**
	 * Returns an empty string for null
	 *
	 * @param s string
	 * @return s, or "" when null
	 */
	public static String noNull(String s)
	{
		return s == null ? "" : s;
	}

	/**
	 * Reads an optional property
	 *
	 * @param props properties, may be null
	 * @param key property key
	 * @param dflt value when the key is missing or blank
	 * @return trimmed value or the default
	 */
	public static String getProperty(Properties props, String key, String dflt)
	{
		String value = props == null ? null : props.getProperty(key);
		return isBlank(value) ? dflt : value.trim();
	}

	/**
	 * Reads a mandatory property
	 *
	 * @param props properties
	 * @param key property key
	 * @return trimmed value
	 * @throws ApplicationException when the key is missing or blank
	 */
	public static String getProperty(Properties props, String key) throws ApplicationException
	{
		String value = getProperty(props, key, null);
		if (value == null)
			Util_Logger.error(logger, "Missing property key " + key);
		return value;
	}

	/**
	 * Reads an optional property from a properties file
	 *
	 * @param file properties file, a class path resource or a file path
	 * @param key property key
	 * @param dflt value when the file or key is missing or blank
	 * @return trimmed value or the default
	 */
	public static String getProperty(String file, String key, String dflt)
	{
		return getProperty(loadProperties(file), key, dflt);
	}

	/**
	 * Reads a mandatory property from a properties file
	 *
	 * @param file properties file, a class path resource or a file path
	 * @param key property key
	 * @return trimmed value
	 * @throws ApplicationException when the file or the key is missing
	 */
	public static String getProperty(String file, String key) throws ApplicationException
	{
		String value = getProperty(getPropertiesObject(file), key, null);
		if (value == null)
			Util_Logger.error(logger, "Missing property key " + key + " in " + file);
		return value;
	}

	/**
	 * Loads a properties file once, from the class path as ApplicationManager does, else from the file system.
	 * References such as ${env:...} are resolved when a value is read.
	 *
	 * @param file properties file name
	 * @return the properties
	 * @throws ApplicationException when the file can't be found or read
	 */
	public static Properties getPropertiesObject(String file) throws ApplicationException
	{
		Properties props = loadProperties(file);
		if (props == null)
			Util_Logger.error(logger, "Properties file " + file + " not found or unreadable");
		return props;
	}

	private static synchronized Properties loadProperties(String file)
	{
		Properties props = itsPropertiesFiles.get(file);
		if (props == null)
		{
			try
			{
				InputStream in = ClassLoader.getSystemResourceAsStream(file);
				if (in == null && new File(file).isFile())
					in = new FileInputStream(file);
				if (in != null)
					try (InputStream is = in)
					{
						props = new XProperties();
						props.load(is);
						itsPropertiesFiles.put(file, props);
					}
			}
			catch (java.io.IOException e)
			{
				Util_Logger.errorNoRaise(logger, "Error reading properties file " + file + ": " + e.getMessage(), e);
			}
		}
		return props;
	}

	/**
	 * Splits a string on every separator, keeping empty fields. A field that starts with a double quote is one
	 * value up to its closing quote (CSV): its separators do not split it, the quotes are not part of it and
	 * "" inside stands for one quote.
	 *
	 * @param s string to split, may be null
	 * @param sep separator
	 * @return the fields, or null when s is null
	 */
	public static String[] getColumns(String s, char sep)
	{
		if (s == null)
			return null;
		List<String> cols = new ArrayList<String>();
		StringBuilder col = new StringBuilder();
		boolean fieldStart = true;
		boolean quoted = false;
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (quoted && c == '"')
			{
				if (i + 1 < s.length() && s.charAt(i + 1) == '"')
					col.append(s.charAt(++i));
				else
					quoted = false;
			}
			else if (fieldStart && c == '"')
				quoted = true;
			else if (!quoted && c == sep)
			{
				cols.add(col.toString());
				col.setLength(0);
				fieldStart = true;
				continue;
			}
			else
				col.append(c);
			fieldStart = false;
		}
		cols.add(col.toString());
		return cols.toArray(new String[cols.size()]);
	}

	/**
	 * Formats a date
	 *
	 * @param d date, may be null
	 * @param fmt SimpleDateFormat pattern
	 * @return formatted date, or null for a null date
	 */
	public static String dateToStr(Date d, String fmt)
	{
		return d == null ? null : new SimpleDateFormat(fmt).format(d);
	}

	/**
	 * Parses a date
	 *
	 * @param s date text
	 * @param fmt SimpleDateFormat pattern
	 * @return the date
	 * @throws ApplicationException when the text doesn't match the pattern
	 */
	public static Date strToDate(String s, String fmt) throws ApplicationException
	{
		try
		{
			SimpleDateFormat sdf = new SimpleDateFormat(fmt);
			sdf.setLenient(false);
			return sdf.parse(s);
		}
		catch (Exception e)
		{
			Util_Logger.error(logger, "Invalid date " + s + " for format " + fmt, e);
			return null;
		}
	}

	/**
	 * Offsets a date
	 *
	 * @param d date
	 * @param amount amount to add, negative to go back
	 * @param calendarField Calendar field of the amount
	 * @return new date
	 */
	public static Date dateOffset(Date d, int amount, int calendarField)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(d);
		cal.add(calendarField, amount);
		return cal.getTime();
	}

	/**
	 * Checks for a whole number, which may be as long as an epoch time in milliseconds
	 *
	 * @param s string to check
	 * @return true if a whole number
	 */
	public static boolean isInteger(String s)
	{
		if (isBlank(s))
			return false;
		try
		{
			Long.parseLong(s.trim());
			return true;
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}

	/**
	 * Checks that a string holds hexadecimal digits only
	 *
	 * @param s string to check
	 * @return true if hexadecimal
	 */
	public static boolean isHex(String s)
	{
		return !isBlank(s) && s.matches("[0-9A-Fa-f]+");
	}

	public static boolean intToBoolean(int i)
	{
		return i != 0;
	}

	public static int booleanToInt(boolean b)
	{
		return b ? 1 : 0;
	}

	/**
	 * Normalises a file path to forward slashes
	 *
	 * @param path file path
	 * @return path with forward slashes
	 */
	public static String getFileUrl(String path)
	{
		return path == null ? null : path.replace('\\', '/');
	}

	/**
	 * Replaces every literal occurrence of a string
	 *
	 * @param s string to change
	 * @param find text to find
	 * @param repl replacement
	 * @return changed string
	 */
	public static String replaceAll(String s, String find, String repl)
	{
		return s == null ? null : s.replace(find, repl);
	}

	/**
	 * Formats a byte count for people, such as 1.5 GB
	 *
	 * @param bytes byte count
	 * @return formatted count
	 */
	public static String formatBytes(long bytes)
	{
		String[] units = { "B", "KB", "MB", "GB", "TB", "PB" };
		double value = bytes;
		int unit = 0;
		while (value >= 1024 && unit < units.length - 1)
		{
			value /= 1024;
			unit++;
		}
		return unit == 0 ? bytes + " B" : String.format("%.1f %s", value, units[unit]);
	}

	/**
	 * Checks a file name against include and exclude masks, the exclude masks winning
	 *
	 * @param name file name
	 * @param include include masks, null or empty for all files
	 * @param exclude exclude masks, may be null
	 * @return true if the file is to be taken
	 */
	public static boolean checkFileMask(String name, String[] include, String[] exclude)
	{
		return checkFileMask(name, include, exclude, MASK_MODE_EXCLUSIVE);
	}

	/**
	 * Checks a file name against include and exclude masks, ignoring case.
	 * In EXCLUSIVE mode a file matching an exclude mask is refused even when an include mask matches;
	 * in any other mode (INCLUSIVE) a file matching an include mask is taken even when an exclude mask matches.
	 *
	 * @param name file name
	 * @param include include masks, null or empty for all files
	 * @param exclude exclude masks, may be null
	 * @param mode EXCLUSIVE or INCLUSIVE
	 * @return true if the file is to be taken
	 */
	public static boolean checkFileMask(String name, String[] include, String[] exclude, String mode)
	{
		boolean noIncludes = include == null || include.length == 0;
		boolean included = noIncludes || matchesAny(name, include);
		boolean excluded = matchesAny(name, exclude);
		if (MASK_MODE_EXCLUSIVE.equalsIgnoreCase(isBlank(mode, MASK_MODE_EXCLUSIVE)))
			return included && !excluded;
		return included && (!noIncludes || !excluded);
	}

	private static boolean matchesAny(String name, String[] masks)
	{
		if (masks != null)
			for (String mask : masks)
				if (!isBlank(mask) && wildCardMatch(mask.trim().toLowerCase(), name.toLowerCase()))
					return true;
		return false;
	}

	/**
	 * Matches text against a pattern where * is any run of characters and ? any one character
	 *
	 * @param pattern wildcard pattern
	 * @param text text to match
	 * @return true if the whole text matches
	 */
	public static boolean wildCardMatch(String pattern, String text)
	{
		int p = 0, t = 0, star = -1, mark = 0;
		while (t < text.length())
		{
			if (p < pattern.length() && (pattern.charAt(p) == '?' || pattern.charAt(p) == text.charAt(t)))
			{
				p++;
				t++;
			}
			else if (p < pattern.length() && pattern.charAt(p) == '*')
			{
				star = p++;
				mark = t;
			}
			else if (star >= 0)
			{
				p = star + 1;
				t = ++mark;
			}
			else
				return false;
		}
		while (p < pattern.length() && pattern.charAt(p) == '*')
			p++;
		return p == pattern.length();
	}
}
