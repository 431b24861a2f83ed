/*
 * Captures standard error while ApplicationManager starts from pdrAlertTest.properties. It then
 * waits until the alert test message has been logged twice, shuts down, and checks that both
 * messages carry the hostname system property.
 */
package au.com.dranedex.Util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/**
 * The alert test message scheduled through Quartz by ApplicationManager start-up and logged at error level
 */
class AlertManagerTest
{
	@Test
	void alertTestMessageIsLoggedOnItsSchedule() throws Exception
	{
		PrintStream stderr = System.err;
		ByteArrayOutputStream logged = new ByteArrayOutputStream();
		System.setErr(new PrintStream(logged, true));
		String expected = "ERROR au.com.dranedex.Util.AlertDelivery - Alert Test Message: alertTest v1.0 on ";
		try
		{
			ApplicationManager am = ApplicationManager.getInstance();
			am.init("pdrAlertTest.properties", "alertTest", "1.0", AlertManagerTest.class, am.buildStartOptions());
			// A split with limit -1 gives one more piece than there are matches, so fewer than 3
			// pieces means fewer than two messages; the loop waits at most 50 times 100 ms.
			for (int i = 0; i < 50 && logged.toString().split(expected, -1).length < 3; i++)
				Thread.sleep(100);
			am.shutdown();
		}
		finally
		{
			System.setErr(stderr);
		}
		assertTrue(logged.toString().split(expected + System.getProperty("hostname"), -1).length >= 3, logged.toString());
	}
}
