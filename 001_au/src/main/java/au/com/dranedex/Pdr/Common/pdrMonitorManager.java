package au.com.dranedex.Pdr.Common;

import au.com.dranedex.Util.ApplicationInt;
import au.com.dranedex.Util.ApplicationManager;
import au.com.dranedex.Util.Util;
import au.com.dranedex.Util.Util_Logger;
import au.com.dranedex.Util.WebServer;
import au.com.dranedex.Util.XmlUtilities;

import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton collecting the monitoring records of the application (log events from
 * {@link pdrMonitorLogger} and performance records of completed jobs) for the PDR monitor.
 * Records are held in a bounded in-memory cache until the monitor, identified by the
 * application instance id, acknowledges the data set that carried them. When the cache is
 * full its records are moved to a file in the overflow directory (without one the oldest
 * record is dropped); overflow files are loaded back, oldest first, when the monitor next
 * collects records
 */
public class pdrMonitorManager {

	private static Logger logger = LoggerFactory.getLogger(pdrMonitorManager.class);

	/** Default maximum number of records held in memory */
	private static final int DEFAULT_MAX_CACHE_RECORDS = 1000;

	/** Name prefix of the overflow files */
	private static final String OVERFLOW_PREFIX = "pdrMonitor_";

	private pdrMonitorConfig itsConfig = new pdrMonitorConfig();

	/** Cached records, oldest first */
	private LinkedList<pdrMonitorRec> itsRecs = new LinkedList<pdrMonitorRec>();

	/** Last data set sent for each record type, awaiting acknowledgement */
	private Map<Class<?>, pdrMonitorDataSet<? extends pdrMonitorRec>> itsPending 
			= new HashMap<Class<?>, pdrMonitorDataSet<? extends pdrMonitorRec>>();

	private XStream itsConverter = XmlUtilities.getConverter();

	private pdrMonitorManager() {
		itsConfig.itsAppInstanceId = ApplicationManager.getInstance().getUUID().toString();
		itsConfig.itsMaxCacheRecords = DEFAULT_MAX_CACHE_RECORDS;
		itsConverter.processAnnotations(new Class[] { pdrMonitorDataSet.class,
				pdrLoggerRec.class, pdrPerformanceRec.class });
	}

	/**
	 * Initialization-on-demand holder idiom for the singleton instance
	 */
	private static class SingletonHolder {
		private static pdrMonitorManager instance = new pdrMonitorManager();
	}

	/**
	 * Returns the singleton instance of the monitor manager
	 * @return the global monitor manager
	 */
	public static pdrMonitorManager getInstance() {
		return SingletonHolder.instance;
	}

	/**
	 * Reads the monitor configuration: monitor_app_instance_id (default the application
	 * manager's UUID), monitor_overflow_dir (default none), monitor_max_cache_records (default
	 * 1000) and monitor_enable_listener (default true). Registers the monitor web API handlers
	 * and, when the listener is enabled, the {@link pdrMonitorLogger} for warnings and errors
	 * @param pConfig application configuration
	 */
	public synchronized void init(Properties pConfig) {
		itsConfig.itsAppInstanceId = Util.getProperty(pConfig, "monitor_app_instance_id", 
				ApplicationManager.getInstance().getUUID().toString());
		itsConfig.itsOverflowDir = Util.getProperty(pConfig, "monitor_overflow_dir", null);
		itsConfig.itsMaxCacheRecords = Integer.parseInt(Util.getProperty(pConfig, 
				"monitor_max_cache_records", String.valueOf(DEFAULT_MAX_CACHE_RECORDS)));
		itsConfig.enableListener = Util.getProperty(pConfig, "monitor_enable_listener", "true")
				.equalsIgnoreCase("true");
		if (itsConfig.enableListener) {
			Util_Logger.addListener(new pdrMonitorLogger());
		}
		WebServer itsServer = WebServer.getInstance();
		itsServer.addHandler(WebAPILogger.class);
		itsServer.addHandler(WebAPIMonitorLogger.class);
		itsServer.addHandler(WebAPIMonitorPerformance.class);
		itsServer.addHandler(WebAPIMonitorReceipt.class);
	}

	/**
	 * Records the application whose records are monitored
	 * @param pApp the application
	 */
	public void setAppDetails(ApplicationInt pApp) {
		Util_Logger.info(logger, "Monitoring " + pApp.getAppName() + " v" + pApp.getAppVersion() 
				+ " with a cache of " + itsConfig.itsMaxCacheRecords + " records, overflow directory "
				+ Util.isBlank(itsConfig.itsOverflowDir, "(none)"));
	}

	/**
	 * Adds a record to the cache. When the cache is full the records are moved to the overflow
	 * directory, or the oldest record is dropped when there is none. Only debug logging is done
	 * here as warnings and errors are fed back into this method by {@link pdrMonitorLogger}
	 * @param pRec the record to add
	 */
	public synchronized void addRecord(pdrMonitorRec pRec) {
		itsRecs.add(pRec);
		if (itsRecs.size() > itsConfig.itsMaxCacheRecords) {
			if (Util.isBlank(itsConfig.itsOverflowDir)) {
				itsRecs.removeFirst();
				Util_Logger.debug(logger, "Monitor cache is full, dropped the oldest record");
			} else {
				writeOverflow();
			}
		}
	}

	/**
	 * @return the log records currently held in memory
	 */
	public synchronized Collection<pdrLoggerRec> getCurrentLogRecs() {
		return getRecs(pdrLoggerRec.class);
	}

	/**
	 * Checks that a monitor request carries the instance id of this application
	 * @param pUUID UUID supplied by the caller
	 * @throws Exception if the UUID does not match the application instance id
	 */
	public void checkUUID(String pUUID) throws Exception {
		if (pUUID == null || !pUUID.trim().equalsIgnoreCase(itsConfig.itsAppInstanceId)) {
			Util_Logger.error(logger, "Rejected monitor request with UUID " + pUUID 
					+ ", it does not match the application instance id");
		}
	}

	/**
	 * @return XML data set of the unacknowledged log records, with a new TransactionId
	 */
	public String getLatestLogRecs() {
		return getLatestRecs(pdrLoggerRec.class);
	}

	/**
	 * @return XML data set of the unacknowledged performance records, with a new TransactionId
	 */
	public String getLatestPerfRecs() {
		return getLatestRecs(pdrPerformanceRec.class);
	}

	/**
	 * Removes the records of the data set with the supplied TransactionId from the cache
	 * @param pTransactionId TransactionId of the data set received by the monitor
	 * @return true if processed, false if the data set is not (or no longer) awaiting
	 *         acknowledgement, i.e. it was already acknowledged or superseded by a later one
	 */
	public synchronized boolean acknowledgeReceipt(String pTransactionId) {
		Iterator<pdrMonitorDataSet<? extends pdrMonitorRec>> itsSets = itsPending.values().iterator();
		while (itsSets.hasNext()) {
			pdrMonitorDataSet<? extends pdrMonitorRec> itsSet = itsSets.next();
			if (itsSet.getTransactionId().equals(pTransactionId)) {
				itsRecs.removeAll(new HashSet<pdrMonitorRec>(itsSet.getMonitorRecs()));
				itsSets.remove();
				Util_Logger.debug(logger, "Monitor acknowledged " + itsSet.getMonitorRecs().size()
						+ " records of transaction " + pTransactionId);
				return true;
			}
		}
		return false;
	}

	/**
	 * Saves the records still in memory to the overflow directory (if any) so they are sent
	 * after a restart
	 */
	public synchronized void stop() {
		if (!itsRecs.isEmpty() && !Util.isBlank(itsConfig.itsOverflowDir)) {
			itsPending.clear();
			writeOverflow();
		}
	}

	/**
	 * Builds the XML data set of all cached records of a type and keeps it as the data set of
	 * that type awaiting acknowledgement
	 */
	private synchronized <T extends pdrMonitorRec> String getLatestRecs(Class<T> pType) {
		readOverflow();
		pdrMonitorDataSet<T> itsSet = new pdrMonitorDataSet<T>();
		itsSet.setTransactionId(UUID.randomUUID().toString());
		itsSet.addData(getRecs(pType));
		itsPending.put(pType, itsSet);
		return itsConverter.toXML(itsSet);
	}

	private <T extends pdrMonitorRec> List<T> getRecs(Class<T> pType) {
		return itsRecs.stream().filter(pType::isInstance).map(pType::cast)
				.collect(Collectors.toList());
	}

	/**
	 * Moves the cached records into a new overflow file, except those of a data set awaiting
	 * acknowledgement, which the acknowledgement removes. If it cannot be written the records
	 * are dropped
	 */
	private void writeOverflow() {
		Set<pdrMonitorRec> itsSent = new HashSet<pdrMonitorRec>();
		itsPending.values().forEach(pSet -> itsSent.addAll(pSet.getMonitorRecs()));
		pdrMonitorDataSet<pdrMonitorRec> itsSet = new pdrMonitorDataSet<pdrMonitorRec>();
		itsSet.addData(itsRecs.stream().filter(pRec -> !itsSent.contains(pRec)).collect(Collectors.toList()));
		itsRecs.retainAll(itsSent);
		File itsFile = new File(itsConfig.itsOverflowDir, OVERFLOW_PREFIX 
				+ System.currentTimeMillis() + ".xml");
		try (Writer itsWriter = Files.newBufferedWriter(itsFile.toPath(), StandardCharsets.UTF_8)) {
			itsConverter.toXML(itsSet, itsWriter);
			Util_Logger.info(logger, "Moved " + itsSet.getMonitorRecs().size() 
					+ " monitoring records to overflow file " + itsFile);
		} catch (Exception e) {
			Util_Logger.warning(logger, "Unable to write overflow file " + itsFile + ", dropped " 
					+ itsSet.getMonitorRecs().size() + " monitoring records: " + e.getMessage(), e);
		}
	}

	/**
	 * Loads overflow files, oldest first, in front of the cached records while the cache has
	 * room. Loaded files are deleted, unreadable ones are renamed to .bad
	 */
	@SuppressWarnings("unchecked")
	private void readOverflow() {
		if (Util.isBlank(itsConfig.itsOverflowDir)) {
			return;
		}
		File[] itsFiles = new File(itsConfig.itsOverflowDir).listFiles(
				(pDir, pName) -> pName.startsWith(OVERFLOW_PREFIX) && pName.endsWith(".xml"));
		if (itsFiles == null) {
			return;
		}
		Arrays.sort(itsFiles);
		List<pdrMonitorRec> itsLoaded = new ArrayList<pdrMonitorRec>();
		for (int i = 0; i < itsFiles.length 
				&& itsRecs.size() + itsLoaded.size() < itsConfig.itsMaxCacheRecords; i++) {
			try {
				itsLoaded.addAll(((pdrMonitorDataSet<pdrMonitorRec>) itsConverter.fromXML(itsFiles[i]))
						.getMonitorRecs());
				Files.delete(itsFiles[i].toPath());
			} catch (Exception e) {
				itsFiles[i].renameTo(new File(itsFiles[i].getPath() + ".bad"));
				Util_Logger.warning(logger, "Unable to load overflow file " + itsFiles[i] + ": " 
						+ e.getMessage(), e);
			}
		}
		itsRecs.addAll(0, itsLoaded);
	}
}
