/*
 * Monitors disk usage for a configured list of paths through one shared instance.
 * loadConfigFromProperties builds a config from properties without applying it. configure keeps
 * only the paths that exist and makes the config active. getStatus reads current usage for each
 * active path. doCheck is meant to be called repeatedly: each path whose interval has passed is
 * read and its usage logged at a level set by its thresholds. LastChecked is stored on the monitor
 * objects between calls.
 */
package au.com.dranedex.Util;

import java.io.File;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FilesystemManager {

	private static Logger logger = LoggerFactory.getLogger(FilesystemManager.class);
	
    /**
     * Active configuration read by getStatus and doCheck; it stays null until configure receives
     * at least one existing path.
     */
    private FilesystemMonitorConfig Config;
    
	private FilesystemManager() {
		// private constructor for singleton
	}
	
	/**
	 * The instance is created when getInstance first touches this holder class, and class
	 * initialisation makes that happen once.
	 */
	private static class SingletonHolder {
        private static FilesystemManager instance = new FilesystemManager();
    }
	
    public static FilesystemManager getInstance() {
        return SingletonHolder.instance;
    }
    
    /*
     * Configuration
     */
	public void configure(FilesystemMonitorConfig config) {
		if (config == null || config.Filesystem == null) {
			return;
		}
		
		// Filter out any paths that aren't valid
		List<FilesystemMonitor> newMonitors = new ArrayList<FilesystemMonitor>();
		// Existence is checked only here; a path that disappears later makes getStatus log a
		// warning and skip it.
		Iterator<FilesystemMonitor> it = config.Filesystem.iterator();
		while (it.hasNext()) {
			FilesystemMonitor mon = it.next();
			File f = new File(mon.Path);
			if (f.exists()) {
				newMonitors.add(mon);
			} else {
				Util_Logger.warning(logger, "Ignoring file system monitoring for invalid path " + mon.Path);
			}
		}
		// The caller's config object is changed in place, so its list now holds only the existing
		// paths.
		config.Filesystem = newMonitors;
		
		// If no path survives, any earlier Config stays active.
		if (config.Filesystem.size() > 0) {
			Config = config;
			Util_Logger.info(logger, "Loaded " + Config.Filesystem.size() + " filesystem monitoring configurations");
		}
	}
	
    /**
     * With filesystem_monitor_configurations=data,logs, this reads filesystem_monitor_data_path,
     * filesystem_monitor_data_warning_pct and the other per-key properties, then the same set for
     * logs. Blank keys are skipped.
     */
    public static FilesystemMonitorConfig loadConfigFromProperties(Properties props) throws ApplicationException {
    	
    	FilesystemMonitorConfig cfg = new FilesystemMonitorConfig();
    	
    	String cfgKeys = Util.getProperty(props, "filesystem_monitor_configurations", null);
    	if (!Util.isBlank(cfgKeys)) {
    		String[] paramKeys = Util.getColumns(cfgKeys, ',');
    		if (paramKeys != null) {
    			for (String key : paramKeys) {
    				if (!Util.isBlank(key)) {
    					FilesystemMonitor m = new FilesystemMonitor();
    					
    					// Path
    					m.Path = Util.getProperty(props, "filesystem_monitor_" + key + "_path", null);
    					
    					String propVal;
    					
    					// Optional percent thresholds
    					propVal = Util.getProperty(props, "filesystem_monitor_" + key + "_warning_pct", null);
    					// A value that fails Util.isInteger leaves the field null, and doCheck
    					// treats a null field as no threshold or no interval.
    					if (Util.isInteger(propVal)) {
    						m.WarningPct = Integer.valueOf(propVal);
    					}
    					
    					propVal = Util.getProperty(props, "filesystem_monitor_" + key + "_alert_pct", null);
    					if (Util.isInteger(propVal)) {
    						m.AlertPct = Integer.valueOf(propVal);
    					}
    					
    					// Monitoring interval
    					propVal = Util.getProperty(props, "filesystem_monitor_" + key + "_check_interval_minutes", null);
    					if (Util.isInteger(propVal)) {
    						m.CheckIntervalMinutes = Integer.valueOf(propVal);
    					}
    					
    					cfg.Filesystem.add(m);
    				}
    			}
    		}
    	}
    	
    	return cfg;
    }
    
    /*
     * Get current status
     */
    private FilesystemStatus getStatus(FilesystemMonitor monitor) {
    	FilesystemStatus status = null;
    	try {
    		// Get handle to filesystem
            // A relative path is relative to the working folder, as configure checks it
            Path path = Paths.get(monitor.Path);
            FileStore root = Files.getFileStore(path);
            
            // Get current usage
            long totBytes = root.getTotalSpace();
            // Used space is total minus unallocated, while availBytes is the space usable by this
            // JVM, so used plus avail need not equal total.
            long usedBytes = root.getTotalSpace() - root.getUnallocatedSpace();
            long availBytes = root.getUsableSpace();

            // Create status object
            status = new FilesystemStatus(monitor.Path, root.name());
            status.setTotalBytes(totBytes);
            status.setUsedBytes(usedBytes);
            status.setAvailBytes(availBytes);
            
    	} catch (Exception e) {
			Util_Logger.warning(logger, "Unable to check filesystem at " + monitor.Path + ": " + e.getMessage(), e);
    	}
    	// Null after any failure, and both callers skip a null result.
    	return status;
    }
    
    public List<FilesystemStatus> getStatus() {
    	List<FilesystemStatus> statusList = new ArrayList<FilesystemStatus>();
    	if (Config != null) {
    		Iterator<FilesystemMonitor> it = Config.Filesystem.iterator();
    		while (it.hasNext()) {
    			FilesystemMonitor mon = it.next();
    			FilesystemStatus status = getStatus(mon);
    			if (status != null) {
    				statusList.add(status);
    			}
    		}
    	}
    	return statusList;
    }
	
    /*
     * Monitoring
     */
    public void doCheck() {
    	if (Config != null) {
    		List<FilesystemStatus> statusList = new ArrayList<FilesystemStatus>();
    		Iterator<FilesystemMonitor> it = Config.Filesystem.iterator();
    		while (it.hasNext()) {
    			FilesystemMonitor mon = it.next();
    			
    			// Check if we need to do a check yet
    			boolean checkDo = false;
    			// A monitor with no successful read yet is due at once.
    			if (mon.LastChecked == null) {
    				checkDo = true;
    			} else {
    				// Without a check interval the filesystem is checked on every cycle
    				Date nextCheck = Util.dateOffset(new Date(), mon.CheckIntervalMinutes == null ? 0 : -mon.CheckIntervalMinutes, Calendar.MINUTE);
    				// A check is due when the last check is before now minus the interval. With 15
    				// minutes, a check made 14 minutes ago is skipped and one made 16 minutes ago
    				// runs. With no interval the cutoff is now, so the check runs every cycle.
    				if (mon.LastChecked.before(nextCheck)) {
    					checkDo = true;
    				}
    			}
    			
    			if (checkDo == true) {
    				FilesystemStatus fs = getStatus(mon);
    				// A failed read leaves LastChecked unchanged, so the path is tried again on
    				// the next cycle.
    				if (fs != null) {
    					statusList.add(fs);
    					
    					// See if over alert threshold
    					boolean over_alert_pct = false;
    					if (mon.AlertPct != null) {
							// PercentFull is a fraction, and times 100 it is compared strictly.
							// For 900 used of 1000 it gives 90.0, which passes a WarningPct of 80
							// but not an AlertPct of 90.
							double currPct = fs.getPercentFull() * 100.0;
							if (currPct > mon.AlertPct) {
								over_alert_pct = true;
							}
    					}
    					
    					// See if over warning threshold
    					boolean over_warn_pct = false;
    					if (mon.WarningPct != null) {
							double currPct = fs.getPercentFull() * 100.0;
							if (currPct > mon.WarningPct) {
								over_warn_pct = true;
							}
    					}
    					
    					String dn = fs.getDisplayName();
    					String usedVal = Util.formatBytes(fs.getUsedBytes());
						String totVal = Util.formatBytes(fs.getTotalBytes());
						String fullVal = String.format("%.1f%s", (100.0 * fs.getPercentFull()), "%");
						String warningVal = String.format("%d%s", mon.WarningPct, "%");
						String alertVal = String.format("%d%s", mon.AlertPct, "%");
						
    					// Log result
    					if (over_alert_pct == true) {
    						Util_Logger.errorNoRaise(logger, "Filesystem [" + dn + "] Used space above " + alertVal + " threshold: " + "Used=" + usedVal + ", " + "Total=" + totVal + ", " + "UsedPct=" + fullVal);
						} else if (over_warn_pct == true) {
							Util_Logger.warning(logger, "Filesystem [" + dn + "] Used space above " + warningVal + " threshold: " + "Used=" + usedVal + ", " + "Total=" + totVal + ", " + "UsedPct=" + fullVal);
    					} else {
							Util_Logger.info(logger, "Filesystem [" + dn + "] " + "Used=" + usedVal + ", " + "Total=" + totVal + ", " + "UsedPct=" + fullVal);
    					}
    					
    					// Set only after a successful read; this time decides when the path is
    					// next due.
    					mon.LastChecked = new Date();
    				}
    			}
    		}
    	}
    }
}
