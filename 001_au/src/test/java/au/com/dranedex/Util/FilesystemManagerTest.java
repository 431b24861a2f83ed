/*
 * Captures standard error while ApplicationManager starts the filesystem manager from
 * filesystemMonitorTest.properties. It runs two checks 20 ms apart and counts the log lines for
 * each monitored path by log level. It then checks that the threadMonitor status report lists each
 * of the three valid paths with a usage percentage.
 */
package au.com.dranedex.Util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/**
 * The filesystem monitor started by ApplicationManager.init from the filesystem_monitor_* keys
 */
class FilesystemManagerTest
{
	private static int count(String log, String text)
	{
		// Quoting makes the brackets and parentheses literal, and limit -1 keeps trailing empty
		// pieces; for example, "a-b-" split on "-" gives 3 pieces, so 2 matches.
		return log.split(java.util.regex.Pattern.quote(text), -1).length - 1;
	}

	@Test
	void logsLevelsOnEachCheckAndReportsUsage() throws Exception
	{
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setErr(new PrintStream(log, true));
		try
		{
			ApplicationManager am = ApplicationManager.getInstance();
			am.init("filesystemMonitorTest.properties", "fsTest", "1.0", getClass(), am.buildStartOptions().startFileSystemManager());
			FilesystemManager.getInstance().doCheck();
			Thread.sleep(20);
			FilesystemManager.getInstance().doCheck();
		}
		finally
		{
			System.setErr(err);
		}
		String out = log.toString();
		// The invalid path is skipped with a warning rather than stopping start-up.
		assertTrue(out.contains("WARN au.com.dranedex.Util.FilesystemManager - Ignoring file system monitoring for invalid path target/no-such-folder"), out);
		// checked once within the hour: below both levels, then above the alert level
		assertEquals(1, count(out, "INFO au.com.dranedex.Util.FilesystemManager - Filesystem [(target) "), out);
		assertTrue(out.matches("(?s).*Filesystem \\[\\(target\\) [^\\]]*\\] Used=[^,]+, Total=[^,]+, UsedPct=[0-9.]+%.*"), out);
		assertEquals(1, count(out, "ERROR au.com.dranedex.Util.FilesystemManager - Filesystem [(target/test-classes) "), out);
		// no check interval: checked on every cycle, above the warning level
		assertEquals(2, count(out, "WARN au.com.dranedex.Util.FilesystemManager - Filesystem [(target/classes) "), out);
		assertTrue(out.contains("Used space above 0% threshold"), out);

		String report = threadMonitor.getInstance().formatStatusReport(threadMonitor.getInstance().getStatus());
		assertTrue(report.matches("(?s).*Filesystem \\[\\(target/classes\\) [^\\]]*\\] usage *: [0-9.]+ %.*"), report);
		// Three entries, for target, target/test-classes and target/classes; the invalid folder is
		// not reported.
		assertEquals(3, count(report, "Filesystem ["), report);
	}
}
