/*
 * Unit checks of Util helpers: property lookup with defaults and mandatory keys, from a Properties
 * object or from a file. Also covered are file mask matching in EXCLUSIVE and INCLUSIVE modes,
 * date offsets, CSV column splitting, integer checks, and Util_Logger.error raising an
 * ApplicationException.
 */
package au.com.dranedex.Util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

class UtilTest
{
	@TempDir
	File tmp;

	@Test
	void getPropertyDefaultsAndMandatoryKeys() throws Exception
	{
		Properties p = new Properties();
		p.setProperty("host", " ftp.local ");
		p.setProperty("blank", "  ");
		// Values are trimmed, and a blank value counts as missing, so the default is returned.
		assertEquals("ftp.local", Util.getProperty(p, "host", "x"));
		assertEquals("dflt", Util.getProperty(p, "blank", "dflt"));
		assertEquals("dflt", Util.getProperty((Properties) null, "host", "dflt"));
		assertEquals("ftp.local", Util.getProperty(p, "host"));
		assertThrows(ApplicationException.class, () -> Util.getProperty(p, "missing"));

		File f = new File(tmp, "a.properties");
		Files.writeString(f.toPath(), "port=21\nuser=${port}x\n");
		assertEquals("21", Util.getProperty(f.getPath(), "port"));
		// Values read from a file expand ${...} references to other keys in the same file.
		assertEquals("21x", Util.getProperty(f.getPath(), "user", null));
		assertEquals("d", Util.getProperty(f.getPath(), "nokey", "d"));
		assertEquals("d", Util.getProperty(new File(tmp, "none.properties").getPath(), "port", "d"));
		assertThrows(ApplicationException.class, () -> Util.getProperty(f.getPath(), "nokey"));
	}

	@Test
	void checkFileMaskModes()
	{
		String[] inc = { "*.zip", "*.csv" };
		String[] exc = { "tmp*" };
		// Matching ignores case; in EXCLUSIVE mode an exclude mask overrides the include masks,
		// while in INCLUSIVE mode a name matching an include mask passes even when it is also
		// excluded.
		assertTrue(Util.checkFileMask("DATA.ZIP", inc, exc, "EXCLUSIVE"));
		assertFalse(Util.checkFileMask("data.txt", inc, exc, "EXCLUSIVE"));
		assertFalse(Util.checkFileMask("tmp1.zip", inc, exc, "EXCLUSIVE"));
		assertTrue(Util.checkFileMask("tmp1.zip", inc, exc, "INCLUSIVE"));
		assertFalse(Util.checkFileMask("tmp1.txt", null, exc, "INCLUSIVE"));
		assertTrue(Util.checkFileMask("a?c.txt", null, null));
		// ? matches exactly one character, so abc.txt passes a?c.* and abcd.txt does not.
		assertTrue(Util.checkFileMask("abc.txt", new String[] { "a?c.*" }, null));
		assertFalse(Util.checkFileMask("abcd.txt", new String[] { "a?c.*" }, null));
	}

	@Test
	void dateOffsetAndColumns() throws Exception
	{
		Date d = Util.strToDate("2024-02-28 23:30", "yyyy-MM-dd HH:mm");
		// 23:30 plus 40 minutes crosses midnight into 29 February, since 2024 is a leap year.
		assertEquals("2024-02-29 00:10", Util.dateToStr(Util.dateOffset(d, 40, Calendar.MINUTE), "yyyy-MM-dd HH:mm"));
		assertEquals("2024-02-27 23:30", Util.dateToStr(Util.dateOffset(d, -1, Calendar.DATE), "yyyy-MM-dd HH:mm"));
		// Empty fields, including a trailing one, are kept as empty strings.
		assertArrayEquals(new String[] { "a", "", "b", "" }, Util.getColumns("a,,b,", ','));
		// Quotes around a field are removed and doubled quotes inside it become one; quotes inside
		// an unquoted field, as in x"y", stay as they are.
		assertArrayEquals(new String[] { "D", "2020/08/12 05:05:00", "a,\"b", "x\"y\"" }, Util.getColumns("D,\"2020/08/12 05:05:00\",\"a,\"\"b\",x\"y\"", ','));
		assertNull(Util.getColumns(null, ','));
		assertTrue(Util.isInteger("1718000000000"));
		assertFalse(Util.isInteger("12a"));
	}

	@Test
	void errorRaisesApplicationException()
	{
		ApplicationException e = assertThrows(ApplicationException.class,
				() -> Util_Logger.error(LoggerFactory.getLogger(UtilTest.class), "boom", new IllegalStateException("cause")));
		assertEquals("boom", e.getMessage());
		assertInstanceOf(IllegalStateException.class, e.getCause());
		assertDoesNotThrow(() -> Util_Logger.errorNoRaise(LoggerFactory.getLogger(UtilTest.class), "logged only"));
	}
}
