package au.com.dranedex.Pdr.Common;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The monitor cache with an overflow directory: records sent to the monitor and not yet acknowledged stay in memory
 * when the cache overflows, so the acknowledgement removes them and they are not sent again
 */
class pdrMonitorManagerTest
{
	@Test
	void overflowKeepsTheRecordsAwaitingAcknowledgement(@TempDir Path overflow) throws Exception
	{
		Properties config = new Properties();
		config.setProperty("monitor_overflow_dir", overflow.toString());
		config.setProperty("monitor_max_cache_records", "2");
		config.setProperty("monitor_enable_listener", "false");
		pdrMonitorManager monitor = pdrMonitorManager.getInstance();
		monitor.init(config);
		monitor.addRecord(record("FILE_A"));
		monitor.addRecord(record("FILE_B"));
		Matcher tx = Pattern.compile("<TransactionId>(.+?)</TransactionId>").matcher(monitor.getLatestPerfRecs());
		assertTrue(tx.find());

		monitor.addRecord(record("FILE_C"));
		assertTrue(monitor.acknowledgeReceipt(tx.group(1)));
		String next = monitor.getLatestPerfRecs();
		assertTrue(next.contains("FILE_C") && !next.contains("FILE_A") && !next.contains("FILE_B"), next);
	}

	private static pdrPerformanceRec record(String filename)
	{
		pdrPerformanceRec rec = new pdrPerformanceRec();
		rec.setFilename(filename);
		return rec;
	}
}
