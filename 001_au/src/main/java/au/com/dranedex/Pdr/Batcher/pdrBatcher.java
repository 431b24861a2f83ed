/*
 * Starts and supervises a batch file-transfer service. The constructor reads the properties, can
 * take a single-instance lock, configures the lock and monitor managers and empties the holding
 * directory. It then builds one handler per configured thread id through createThread and the
 * handler factory, registers each with the handler manager, and runs it as a polling daemon
 * thread, schedules it as a CRON job, or leaves it for the web API. The object is also a
 * thread-monitor check: updateLastBusyTime, reachable by handlers through the Parent field of
 * their config, refreshes the timestamp the check exposes, and manageBackupDeliveryActiveStatus
 * switches BACKUP handlers on after a run of quiet periods and off when activity returns. Shutdown
 * takes two calls: stop signals every handler, then finaliseShutdown waits for all of them before
 * stopping embedded services and emptying the holding directory again.
 */
package au.com.dranedex.Pdr.Batcher;

import au.com.dranedex.Pdr.Batcher.API.WebAPIBatcherControl;
import au.com.dranedex.Pdr.Batcher.API.WebAPIBatcherThreadConfiguration;
import au.com.dranedex.Pdr.Batcher.API.WebAPIBatcherThreadStatus;
import au.com.dranedex.Pdr.Batcher.API.WebAPIBatcherThreads;
import au.com.dranedex.Pdr.Batcher.Processor.pdrBatcherHandlerConfig;
import au.com.dranedex.Pdr.Batcher.Processor.pdrBatcherHandlerFactory;
import au.com.dranedex.Pdr.Batcher.Processor.pdrBatcherHandlerInt;
import au.com.dranedex.Pdr.Batcher.Processor.pdrBatcherHandlerJob;
import au.com.dranedex.Pdr.Batcher.Processor.pdrBatcherHandlerManager;
import au.com.dranedex.Pdr.Batcher.Translation.pdrFileTranslationUtil;
import au.com.dranedex.Pdr.Batcher.Transport.pdrDataSourceFactory;
import au.com.dranedex.Pdr.Batcher.Transport.pdrFileCacheManager;
import au.com.dranedex.Pdr.Batcher.Transport.pdrFileWebManager;
import au.com.dranedex.Pdr.Common.pdrLockManager;
import au.com.dranedex.Pdr.Common.pdrMonitorManager;
import au.com.dranedex.Util.ApplicationException;
import au.com.dranedex.Util.ApplicationInt;
import au.com.dranedex.Util.FilePurgeThread;
import au.com.dranedex.Util.FileUtilities;
import au.com.dranedex.Util.InstanceLockManager;
import au.com.dranedex.Util.JobSchedulerManager;
import au.com.dranedex.Util.Util;
import au.com.dranedex.Util.Util_Logger;
import au.com.dranedex.Util.WebServer;
import au.com.dranedex.Util.threadMonitor;
import au.com.dranedex.Util.threadMonitorCheckInt;
import au.com.dranedex.Util.threadMonitorStatusItem;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * pdrBatcher is the main executable for the tool, it spawns 
 * Threads defined in the properties file and ensures they 
 * remain alive.
 *
 */
public class pdrBatcher
implements threadMonitorCheckInt, ApplicationInt
{

    /**
     * Logger instance
     */
    private static Logger logger = LoggerFactory.getLogger(pdrBatcher.class);


    /**
     * Properties File
     */
    public static final String PROPERTIES_FILE = System.getProperty("config", 
                                                  "pdrBatcher.properties");

    /**
     * Application name
     */
    public static final String APP_NAME = "pdrBatcher";

    /**
     * Version String
     */
    public static final String VERSION  = "7.5.0";

    /**
     * Batcher Thread Consumer mode, pulls information from the ICCP link.  
     * This is the default thread mode
     */
    public static final String THREAD_MODE_CONSUMER      = "CONSUMER";

    /**
     * Batcher Thread Consumer RO mode, pulls read-only information from the MMS or XML feed.  
     * Not throttled
     */
    public static final String THREAD_MODE_CONSUMER_RO   = "CONSUMER_RO";

    /**
     * Batcher Thread Consumer Cache mode, pulls information from the ICCP link,
     * this is identical to the CONSUMER mode but is pushed into a RAM disk
     */
    public static final String THREAD_MODE_CONSUMER_CACHE   = "CONSUMER_CACHE";

    /**
     * Batcher Thread Synchronise mode for mirroring remote MMS to the hub
     */
    public static final String THREAD_MODE_SYNCHRONISE   = "SYNCHRONISE";

    /**
     * Batcher Thread Consumer Purge mode, purges files from the FTP / web archive report directory
     */
    public static final String THREAD_MODE_PURGE      = "PURGE";

    /**
     * Batcher Thread Consumer ASEXML mode, pulls information from the ICCP link and route ASEXML to a separate directory
     */
    public static final String THREAD_MODE_ASEXML        = "ASEXML";

    /**
     * Batcher Thread Primary delivery mode
     */
    public static final String THREAD_DELIVERY_PRIMARY        = "PRIMARY";

    /**
     * Batcher Thread Failover delivery mode
     */
    public static final String THREAD_DELIVERY_BACKUP        = "BACKUP";

    /**
     * FTP protocol mode on the Hub
     */
    public static final String PROTOCOL_FTP        = "FTP";

    /**
     * Local file protocol mode
     */
    public static final String PROTOCOL_LOCAL      = "LOCAL";

    /**
     * Web protocol mode, ICMP style file dumps from the Hub
     */
    public static final String PROTOCOL_WEB        = "WEB";
    
    /**
     * Mock protocol for test harnesses
     */
    public static final String PROTOCOL_NULL        = "NULL";

    /**
     * Microsoft Azure protocol mode
     */
    public static final String PROTOCOL_AZURE        = "AZURE";

    /**
     * Amazon AWS protocol mode
     */
    public static final String PROTOCOL_AWS        = "AWS";
    
    /**
     * API protocol mode for web based APIs
     */
    public static final String PROTOCOL_API        = "API";
    
    /**
     * Google protocol mode, GCP Cloud Storage
     */
    public static final String PROTOCOL_GOOGLE        = "GOOGLE";

    /**
     * Each job is launched on a polling interval
     */
    public static final String SCHEDULE_MODE_POLL     = "POLL";
    
    /**
     * Each job is launched using a CRON expression
     */
    public static final String SCHEDULE_MODE_CRON     = "CRON";
    
    /**
     * Each job is launched through the API
     */
    public static final String SCHEDULE_MODE_API     = "API";

    /**
     * Flag of ready status
     */
    private boolean itsIsReady = false;

    /**
     * Inactivity monitors
     */
    private volatile Date itsLastBusyTime;

    /**
     * Inactivity period in seconds, from batcher_inactivity_timeout. It stays -1 when that
     * property is blank or no handler has its activity monitor on, and getCheckIsAvailable then
     * reports the check as unavailable.
     */
    private int itsInactivityTimeoutSecs;
    
    /**
     * Number of whole timeout periods without activity before BACKUP handlers are enabled. A value
     * of -1 disables failover, and it is only parsed when the timeout itself was set.
     */
    private int itsInactivityFailoverCount;
    
    /**
     * Path touched on every updateLastBusyTime call. It is assigned inside createThread, so it is
     * re-read for each thread created and is never assigned when no thread id is configured.
     */
    private String itsHeartbeatFile;
    
    /**
     * Properties loaded at construction and returned by getConfiguration. createThread and
     * clearHoldingDirectory read their values through Util.getProperty by file name, not from this
     * object.
     */
    private Properties itsConfiguration;


    /**
     * Constructor, spawn threads and perform startup
     */
    public pdrBatcher()
    throws Exception
    {

        // The file name comes from the JVM system property config, with pdrBatcher.properties used
        // when that property is absent.
        Properties config = Util.getPropertiesObject(PROPERTIES_FILE);
        itsConfiguration = config;
        
        /*
         * Check if another instance is running already
         */
        boolean optSingleInstance = Util.getProperty(config, "batcher_single_instance", "true").equalsIgnoreCase("true");
        // Locking is on by default; only a batcher_single_instance value other than true (any
        // case) turns it off.
        if (optSingleInstance)
        {
            InstanceLockManager lockManager = InstanceLockManager.getInstance();
            // The lock file sits inside the holding directory. clearHoldingDirectory skips a file
            // of exactly this name, so the lock survives the clean-out that runs a few steps
            // later.
            String fileLock = Util.getProperty(config, "batcher_holding_dir") + "/pdrBatcher.lock";
            if (!lockManager.setLock(fileLock))
            {
                Util_Logger.error(logger, "Unable to start PDR batcher, another instance is already running, lock file: " + fileLock);
            }
        }
        
        /*
         * Start Lock Manager
         */
        String lockManagerId = Util.getProperty(config, "batcher_lock_manager_engine", "INTERNAL");
        // The lock manager engine defaults to INTERNAL and is selected before any handler is
        // created.
        pdrLockManager.getInstance().configure(lockManagerId);

        
        /*
         * Start Thread Manager
         */
        pdrBatcherHandlerManager threadManager = pdrBatcherHandlerManager.getInstance();
        
        
        /*
         * Start the monitor manager
         */ 
        pdrMonitorManager monitorManager = pdrMonitorManager.getInstance();
        // The monitor manager receives the full properties, and this object as the source of the
        // app name, version and configuration through ApplicationInt.
        monitorManager.init(config);
        monitorManager.setAppDetails(this);
        

        /**
         * Clear out the holding directory
         */
        clearHoldingDirectory();
        
        
        /**
         * Create the threads
         */
        List threadIds = new ArrayList();
        // When batcher_threads_active is set, only the listed ids start, so "1,3,7" creates
        // handlers 1, 3 and 7. Otherwise ids run from 1 to batcher_threads: a value of 3 gives 1,
        // 2, 3, and the default gives thread 1 alone.
        String activeThreads = Util.getProperty(config, "batcher_threads_active", null);
        if (Util.isBlank(activeThreads))
        {
            int threadCount = Integer.parseInt(Util.getProperty(config, "batcher_threads", "1"));
            
            for (int idx = 1; idx <= threadCount; idx++)
            {
                threadIds.add(idx);
            }
        }
        else
        {
            // Non-integer entries are skipped with a warning, so "2,x" yields only thread 2. The
            // list is not de-duplicated, so a repeated id reaches createThread twice.
            String[] ids = Util.getColumns(activeThreads, ',');
            for (String id : ids)
            {
                if (Util.isInteger(id))
                {
                    threadIds.add(Integer.parseInt(id));
                }
                else
                {
                    Util_Logger.warning(logger, "Ignoring invalid batcher thread '" + id + "', use integer");
                }
            }
        }
        
        pdrBatcherHandlerInt batcherThread;
            
        /*
         * Create threads
         */
        List threads = new ArrayList();
        // The flag starts true and becomes false when any createThread call throws, which is why
        // the check below tests for false. One failing id does not stop the remaining ids from
        // being tried.
        boolean errorDetected = true;
        for (Object threadId : threadIds)
        {
            try
            {
                int threadId_i = (int) threadId;
                // createThread returns null when the factory gives no handler, and such ids are
                // left out of the start list.
                batcherThread = this.createThread(threadId_i);
                if (batcherThread != null)
                {
                    threads.add(batcherThread);
                }
            }
            catch(Exception ex)
            {
                Util_Logger.errorNoRaise(logger, "Error creating thread " + threadId + ": " + ex.getMessage());
                errorDetected = false;
            }
        }
        
        if (!errorDetected)
        {
            Util_Logger.error(logger, "Detected error configuring pdrBatcher, aborting startup");
        }


        /*
         * Start the Threads
         */
        threadMonitor monitor = threadMonitor.getInstance();
        JobSchedulerManager jsManager = JobSchedulerManager.getInstance();
        for (Object oThread : threads)
        {
            // Registration happens before the scheduling-mode test. Every created handler is
            // therefore known to the manager, including API-driven ones and those rejected below,
            // and so to stop, finaliseShutdown, status reports and backup switching.
            batcherThread = (pdrBatcherHandlerInt) oThread;
            threadManager.registerHandler(batcherThread);
            // The name has the form operation_id, e.g. CONSUMER_2. It labels the polling thread or
            // serves as the CRON job name.
            String name = batcherThread.getOperation() + "_" + batcherThread.getId();

            if (Util.isBlank(batcherThread.getSchedulingMode()))
            {
                Util_Logger.error(logger, "Error starting thread " + batcherThread.getId() + ", scheduling mode is undefined");
            }
            else if (batcherThread.getSchedulingMode().equalsIgnoreCase(SCHEDULE_MODE_POLL))
            {
                // POLL handlers run as daemon threads, so they do not keep the JVM alive on their
                // own. Each one is added to the thread monitor.
                Thread thread = new Thread(batcherThread);
                thread.setDaemon(true);
                thread.setName(name);
                thread.start();
                
                monitor.addThread(thread);
            }
            else if (batcherThread.getSchedulingMode().equalsIgnoreCase(SCHEDULE_MODE_CRON))
            {
                if (Util.isBlank(batcherThread.getCronJobSchedule()))
                {
                    Util_Logger.error(logger, "Error starting thread " + batcherThread.getId() + " in CRON mode, CRON expression is not defined");
                }
                
                String jobGroup = "pdrBatcherThread";
                Map jobProperties = new HashMap();
                // The job receives only the handler id, as the string property ID (e.g. "4"), in
                // the pdrBatcherThread group. API mode starts nothing here; the handler only stays
                // registered with the manager.
                jobProperties.put("ID", Integer.toString(batcherThread.getId()));
                jsManager.scheduleJob(jobGroup, name, batcherThread.getCronJobSchedule(), new pdrBatcherHandlerJob(), jobProperties);
            }
            else if (batcherThread.getSchedulingMode().equalsIgnoreCase(SCHEDULE_MODE_API))
            {
            }
            else
            {
                Util_Logger.error(logger, "Error starting thread " + batcherThread.getId() + ", unrecognised scheduling mode: " + batcherThread.getSchedulingMode());
            }

            // Starts are spaced one second apart, so N handlers add at least N seconds to startup.
            // An interrupt here propagates out of the constructor.
            Thread.sleep(1000);
        }
        Util_Logger.info(logger, "Started " + threadIds.size() + " batcher threads");
        
        // The scheduler is started only after every CRON job has been added in the loop above.
        jsManager.start();


        /*
         * Startup completed successfully
         */
        itsLastBusyTime = new Date();
 

        /*
         * Status Monitor
         */
        String timeout = Util.getProperty(config, "batcher_inactivity_timeout", "");
        // Both values are kept as raw strings, so a blank value can mean disabled; they are parsed
        // only in the branches below where they apply.
        String failover = Util.getProperty(config, "batcher_inactivity_failover_oount", "");

        /*
         * Initialise flags based on presence of primary and backup threads, 
         * detecting failure events if all primary thread fail.
         * The first backup thread (B) is activated in the event of failure,
         * which would otherwise be failure of the first primary thread (P1) 
         * and subsequent primary threads (P2, P3, ...) and 
         * recovery of any one primary thread forces all backup threads (B) 
         * into an inactive state (no events)
         */
        int activeThreadCount = 0;
        // activeThreadCount counts handlers with the activity monitor on, which createThread
        // allows only on PRIMARY threads. backupThreadCount counts BACKUP handlers. Both counts
        // only decide whether the settings take effect and which warnings are logged.
        int backupThreadCount = 0;

        /*
         * Set status for existing threads
         */
        pdrBatcherHandlerManager hm = pdrBatcherHandlerManager.getInstance();
        // The handlers are read back from the manager rather than the local list, so every
        // registered handler is counted.
        for (pdrBatcherHandlerInt handler : hm.getHandlers())
        {
            /*
             * Determine if a thread is included in activity
             * monitoring, exclude backup threads as these don't 
             * pull events during operation
             */
            if (handler.getActivityMonitor())
            {
                activeThreadCount++;
            }

            if (handler.getDelivery().equalsIgnoreCase(THREAD_DELIVERY_BACKUP))
            {
                backupThreadCount++;
            }
        }
 
        // Example: timeout 300 and failover 3 with one monitored handler give 300 s and 3 periods.
        // A blank timeout leaves both at -1 whatever failover says. Integer.parseInt throws out of
        // the constructor on a non-numeric value.
        itsInactivityTimeoutSecs = -1;
        itsInactivityFailoverCount = -1;
        if (!Util.isBlank(timeout))
        {
            if (activeThreadCount > 0)
            {
                itsInactivityTimeoutSecs = Integer.parseInt(timeout);
                
                if (!Util.isBlank(failover))
                {
                    itsInactivityFailoverCount = Integer.parseInt(failover);
                }
            }
            else
            {
                Util_Logger.warning(logger, "Inactivity monitor is disabled, please enable at least 1 batcher thread for inactivity monitoring");
            }
        }
        else
        {
            if (activeThreadCount > 0)
            {
                Util_Logger.warning(logger, "Inactivity monitor is disabled, please specify batcher_inactivity_timeout parameter");
            }
        }
        
        // This only logs a warning. BACKUP handlers then keep the inactive state set at creation,
        // because manageBackupDeliveryActiveStatus does nothing while the count is not positive.
        if (Util.isBlank(failover))
        {
            if (backupThreadCount > 0)
            {
                Util_Logger.warning(logger, "Inactivity failover is disabled, please specify batcher_inactivity_failover_oount parameter");
            }
        }

        // Registers this object with the monitor as a check, exposing the getCheck methods,
        // resetThread and getStatusReport.
        monitor.addCheck(this);
        

        /**
         * File purge thread 
         */
        try
        {
            // The purge thread runs only when FilePurgeThread reports purge settings in the
            // properties. Any failure creating it is logged and startup continues.
            FilePurgeThread purgeThread = new FilePurgeThread(config);
            if (purgeThread.getHasConfiguration())
            {
                Thread thread = new Thread(purgeThread);
                thread.setDaemon(true);
                thread.setName("filesystem_purge");
                thread.start();

                monitor.addThread(thread);
            }
        }
        catch(Exception ex)
        {
            Util_Logger.errorNoRaise(logger, "Error creating filesystem purge thread: " + ex.getMessage(), ex);
        }


        /*
         * Register the web API handlers
         */
        WebServer.getInstance().addHandlersFromPackage("au.com.dranedex.Pdr.Batcher.API");
        // Handlers found in the API package are added first, then the four batcher thread handlers
        // are added explicitly.
        WebServer.getInstance().addHandler(WebAPIBatcherThreads.class);
        WebServer.getInstance().addHandler(WebAPIBatcherThreadStatus.class);
        WebServer.getInstance().addHandler(WebAPIBatcherThreadConfiguration.class);
        WebServer.getInstance().addHandler(WebAPIBatcherControl.class);
        
        // Set as the last step, so getIsReady returns true only after the whole constructor has
        // completed without throwing.
        itsIsReady = true;
    }


    /**
     * Is the application ready for processing
     */
    public boolean getIsReady()
    {
        return itsIsReady;
    }


    @Override
    public boolean getCheckIsAvailable()
    {
        // Available only when a positive timeout was stored, which needs a timeout value and at
        // least one monitored handler.
        return (itsInactivityTimeoutSecs > 0);
    }


    @Override
    public Date getCheckTimestamp()
    {
        // Set at the end of startup and refreshed by updateLastBusyTime. It is volatile so that
        // reads from other threads see the latest write.
        return itsLastBusyTime;
    }


    @Override
    public int getCheckBusinessCycleSeconds()
    {
        // The same value is the unit of the failover window computed in
        // manageBackupDeliveryActiveStatus.
        return itsInactivityTimeoutSecs;
    }


    @Override
    public String getCheckDescription()
    {
        return "pdrBatcher";
    }


    @Override
    public boolean getCheckIsFatal()
    {
        // The inactivity check is always reported to the monitor as fatal.
        return true;
    }


    /*
     * (non-Javadoc)
     * @see au.com.dranedex.Util.threadMonitorCheckInt#resetThread()
     */
    @Override
    public void resetThread()
    {
        /*
         * Reset any reusable thread resources
         */
        pdrDataSourceFactory.getInstance().resetPool();
        
        
        // Resets the shared data source pool, then re-evaluates BACKUP handlers when failover is
        // configured. A long quiet spell can therefore enable backups even though no handler calls
        // updateLastBusyTime.
        if (itsInactivityFailoverCount > 0)
        {
            manageBackupDeliveryActiveStatus();
        }
    }


    @Override
    public threadMonitorStatusItem getStatusReport()
    {
        // Builds one Threads node with a child status item for each registered handler.
        threadMonitorStatusItem item = new threadMonitorStatusItem("Threads");
        for (pdrBatcherHandlerInt handler : pdrBatcherHandlerManager.getInstance().getHandlers())
        {
            item.addItem(handler.getStatusReport());
        }
        
        return item;
    }

    
    private void manageBackupDeliveryActiveStatus()
    {
        // Ensures clearDataState runs at most once per call, even when several BACKUP handlers are
        // switched on together.
        boolean cleanState = false;
        if (itsInactivityFailoverCount > 0)
        {
            // The threshold is now minus (failover count × timeout) seconds. With timeout 300 and
            // count 3 it lies 900 s back: a last busy time 16 minutes old means failover, while
            // one 10 minutes old does not.
            Date fo = Util.dateOffset(new Date(), -1 * itsInactivityFailoverCount * getCheckBusinessCycleSeconds(), Calendar.SECOND);
            boolean isFailoverStatus = getCheckTimestamp().before(fo);

            /*
             * Update active status accordingly
             */
            for (pdrBatcherHandlerInt handler : pdrBatcherHandlerManager.getInstance().getHandlers())
            {
                // Only BACKUP handlers whose active flag differs from the wanted state are
                // changed. Repeated calls with no change in state do nothing and log nothing.
                if (handler.getDelivery().equalsIgnoreCase(THREAD_DELIVERY_BACKUP) &&
                    isFailoverStatus != handler.getIsActive())
                {
                    /*
                     * Clear the data source data state to ensure 
                     * that the backup data processing commences 
                     * at the correct point in the timeline.
                     */
                    if (!cleanState &&
                        isFailoverStatus)
                    {
                        // Data state is cleared only when switching backups on, just before the
                        // first handler flips, and never when switching them off.
                        pdrDataSourceFactory.getInstance().clearDataState();
                        cleanState = true;
                    }
                    
                    // During failover BACKUP handlers become active. Once updateLastBusyTime
                    // records fresh activity the threshold test fails, and the next call makes
                    // them inactive again.
                    handler.setIsActive(isFailoverStatus);

                    if (isFailoverStatus)
                    {
                        Util_Logger.info(logger, "Enabling BACKUP delivery thread " + handler.getId() + " after " + itsInactivityFailoverCount + " consecutive inactivity timeout periods on PRIMARY delivery threads");
                    }
                    else
                    {
                        Util_Logger.info(logger, "Disabling BACKUP delivery thread " + handler.getId() + " after PRIMARY delivery recovery");
                    }
                }
            }
        }
    }
    
    
    /**
     * Clear out the holding directory
     */
    private void clearHoldingDirectory()
    {
        Util_Logger.info(logger, "Commencing clean-out of holding directory");
        try
        {
            // The directory is read by properties file name, not from itsConfiguration.
            String tempDir = Util.getProperty(PROPERTIES_FILE, "batcher_holding_dir");
            File tempDirObj = new File(tempDir);
            // File.listFiles returns null when the path is missing or cannot be listed as a
            // directory; that case is logged as a network problem.
            File[] files = tempDirObj.listFiles();
            if (files != null)
            {
                for (int idx = 0; idx < files.length; idx++)
                {
                    // Only direct entries are handled, and File.delete removes only files and
                    // empty directories. The lock file is kept so a single-instance lock taken in
                    // the constructor survives both the startup and the shutdown clean-out.
                    if (files[idx].exists() && !files[idx].getName().equals("pdrBatcher.lock"))
                    {
                        files[idx].delete();
                        Util_Logger.info(logger, "Deleted file " + files[idx].getName() + " in holding directory clean-up");
                    }
                }
            }
            else
            {
                Util_Logger.warning(logger, "Detected network problem accessing " + tempDir + " in batcher", null);
            }
        }
        catch(Exception e)
        {
            // Any exception is downgraded to a warning, so both startup and finaliseShutdown carry
            // on.
            Util_Logger.warning(logger, "Error in holding directory clean-up: " + e.getMessage(), e);
        }
    }


    /**
     * Create a thread based on the configuration file
     * 
     * @param id batcher thread number
     * @return the configured handler, or null if none was created
     */
    private pdrBatcherHandlerInt createThread(int id)
    throws IOException, ApplicationException
    {
        pdrBatcherHandlerInt processor = null;
        
        /*
         * Batcher Thread configuration
         */
        pdrBatcherHandlerConfig config  = new pdrBatcherHandlerConfig();
        String                  dir     = null;
        String                  value   = null;
        
        
        /*
         * Shared Thread configuration
         */
        String tempDir = Util.getProperty(PROPERTIES_FILE, "batcher_holding_dir");
        // Shared defaults used when a thread has no key of its own. batcher_timeout has no
        // fallback, the polling interval defaults to 5 seconds and the fail interval to 60
        // seconds.
        String dftTimeout = Util.getProperty(PROPERTIES_FILE, "batcher_timeout");
        String dftPollingInt = Util.getProperty(PROPERTIES_FILE, "batcher_polling_interval", "5");
        String dftFailWaitInt = Util.getProperty(PROPERTIES_FILE, "batcher_fail_interval", "60");
        itsHeartbeatFile = Util.getProperty(PROPERTIES_FILE, "batcher_heartbeat_file", "");

        /*
         * Check for file event handler
         */
        pdrFileEventInt eventHandler = null;
        try
        {
            // batcher_event_class names an optional event handler class, created through its
            // no-argument constructor. A new instance is made for each thread, and failures are
            // logged through Util_Logger.error.
            String clazz = Util.getProperty(PROPERTIES_FILE, "batcher_event_class", "");
            if (!Util.isBlank(clazz))
            {
                eventHandler = (pdrFileEventInt) Class.forName(clazz).getDeclaredConstructor().newInstance();
            }
        }
        catch(Exception ex)
        {
            Util_Logger.error(logger, "Error instantiating file event handler class: " + ex.getMessage(), ex);
        }
        

        /*
         * Handler specific config
         */
        String deliveryTier = Util.getProperty(PROPERTIES_FILE, "batcher_thread_" + id + "_delivery", THREAD_DELIVERY_PRIMARY);
        // Per-thread keys have the form batcher_thread_<id>_<name>, e.g. batcher_thread_2_inc for
        // thread 2. Each falls back to the default given in the call when absent.
        String inclMask = Util.getProperty(PROPERTIES_FILE, "batcher_thread_" + id + "_inc", null);
        String exclMask = Util.getProperty(PROPERTIES_FILE, "batcher_thread_" + id + "_exc", null);
        String fileMaskMode = Util.getProperty(PROPERTIES_FILE, "batcher_thread_" + id + "_mask_mode", "EXCLUSIVE");
        // Size limits are read in bytes (minimum) and kB (maximum), with -1 as the default for
        // both.
        int minSize = Integer.parseInt(Util.getProperty(PROPERTIES_FILE, "batcher_thread_" + id + "_min_size_bytes", "-1"));
        int maxSize = Integer.parseInt(Util.getProperty(PROPERTIES_FILE, "batcher_thread_" + id + "_max_size_kB", "-1"));
        int timeout = Integer.parseInt(Util.getProperty(PROPERTIES_FILE, "batcher_thread_" + id + "_timeout", dftTimeout));
        // Throttle in bytes per second, defaulting to 0.
        int trottle = Integer.parseInt(Util.getProperty(PROPERTIES_FILE, "batcher_thread_" + id + "_throttle", "0"));
        // Read in seconds as a decimal and converted to milliseconds with truncation: "2.5" gives
        // 2500, the default "5" gives 5000, and "0.0015" gives 1.
        int pollInt = (int) (Double.parseDouble(Util.getProperty(PROPERTIES_FILE, "batcher_thread_" + id + "_polling_interval", dftPollingInt)) * 1000); // Default 5 seconds
        int failWaitInt = Integer.parseInt(Util.getProperty(PROPERTIES_FILE, "batcher_thread_" + id + "_fail_interval", dftFailWaitInt)); // Default 60 seconds

        String          schedulingMode  = Util.getProperty(PROPERTIES_FILE, "batcher_thread_" + id + "_schedule_mode", SCHEDULE_MODE_POLL);
        String          cronJobSchedule = Util.getProperty(PROPERTIES_FILE, "batcher_thread_" + id + "_cron_job_schedule", null);
        // Pause interval and process limit default to 0, and the process order to an empty string.
        int             pauseInt        = Integer.parseInt(Util.getProperty(PROPERTIES_FILE, "batcher_thread_" + id + "_pause_interval", "0")); // Default to 0 second
        int             processLimit    = Integer.parseInt(Util.getProperty(PROPERTIES_FILE, "batcher_thread_" + id + "_process_limit", "0"));
        String          orderBy         = Util.getProperty(PROPERTIES_FILE, "batcher_thread_" + id + "_process_order", "");

        // Only Y (any case) enables the monitor; any other value, true included, leaves it off.
        // Non-PRIMARY threads are forced off, so BACKUP handlers never count toward the inactivity
        // check.
        boolean activityMonitor = Util.getProperty(PROPERTIES_FILE, "batcher_thread_" + id + "_activity_monitor", "N").equalsIgnoreCase("Y");
        if (activityMonitor && 
            !deliveryTier.equalsIgnoreCase(THREAD_DELIVERY_PRIMARY))
        {
            Util_Logger.warning(logger, "Disabling thread activity monitor on non-PRIMARY batcher thread " + id);
            activityMonitor = false;
        }
        boolean allowOverwrite = Util.getProperty(PROPERTIES_FILE, "batcher_thread_" + id + "_allow_overwrite", "N").equalsIgnoreCase("Y");
        

        /*
         * Data Source configuration
         */
        String remote = "remote"; // Default value
        String local = "local"; // Default value
        
        // The source name defaults to remote, and its protocol comes from batcher_<source>_mode,
        // e.g. batcher_remote_mode. That key has no default here, and the protocol is later
        // compared with equalsIgnoreCase.
        String  dataSource      = Util.getProperty(PROPERTIES_FILE, "batcher_thread_" + id + "_source", remote);
        String  dataSourceMode  = Util.getProperty(PROPERTIES_FILE, "batcher_" + dataSource + "_mode");
        

        /*
         * Batcher Thread Operation
         */
        String operation = Util.getProperty(PROPERTIES_FILE, "batcher_thread_" + id + "_mode", THREAD_MODE_CONSUMER);

        /*
         * Data Destination
         */
        String  dataDestination = Util.getProperty(PROPERTIES_FILE, "batcher_thread_" + id + "_dest", local);
        // The destination name defaults to local, and its protocol falls back to LOCAL when
        // batcher_<dest>_mode is absent.
        String  dataDestinationMode = Util.getProperty(PROPERTIES_FILE, "batcher_" + dataDestination + "_mode", "LOCAL");
        String  destDirListFile = Util.getProperty(PROPERTIES_FILE, "batcher_thread_" + id + "_dest_dir_list_file", null);        
        // The translator setting defaults to NONE and is handed to resolveConfig. A blank value
        // keeps the empty list.
        String  xlat = Util.getProperty(PROPERTIES_FILE, "batcher_thread_" + id + "_file_translator", "NONE");
        List    fileTranslator = new ArrayList();
        if (!Util.isBlank(xlat))
        {
            fileTranslator = pdrFileTranslationUtil.resolveConfig(xlat);
        }


        /*
         * Source / Destination directories
         */
        dir = Util.getProperty(PROPERTIES_FILE, "batcher_thread_" + id + "_dest_dir", "");
        // Directories resolve from the thread key first, then from the shared key of the named
        // endpoint: thread 2 with destination local uses batcher_thread_2_dest_dir, else
        // batcher_local_dir.
        if (Util.isBlank(dir))
        {
            dir = Util.getProperty(PROPERTIES_FILE, "batcher_" + dataDestination + "_dir");
        }
        String destDir = dir;

        dir = Util.getProperty(PROPERTIES_FILE, "batcher_thread_" + id + "_source_dir", "");
        if (Util.isBlank(dir))
        {
            dir = Util.getProperty(PROPERTIES_FILE, "batcher_" + dataSource + "_dir");
        }
        String sourceDir = dir;

        dir = Util.getProperty(PROPERTIES_FILE, "batcher_thread_" + id + "_source_archive_dir", "");
        if (Util.isBlank(dir))
        {
            // Only the archive directory ends with an empty-string fallback; the source and
            // destination directories use the shared key without one.
            dir = Util.getProperty(PROPERTIES_FILE, "batcher_" + dataSource + "_archive_dir", "");
        }
        String sourceArchiveDir = dir;

        
        /*
         * SubDir Source / Destination list
         */
        value = Util.getProperty(PROPERTIES_FILE, "batcher_thread_" + id + "_sub_dir", null);
        List subDirList = null;
        if (!Util.isBlank(value))
        {
            // A file: prefix (any case) reads one entry per line from the path after the first
            // five characters, so "file:/data/subdirs.txt" reads /data/subdirs.txt. A read error
            // propagates to the constructor's catch as a thread creation error.
            if (value.toLowerCase().startsWith("file:"))
            {
                subDirList = Files.readAllLines(Paths.get(value.substring(5)));
            }
            else
            {
                // Otherwise the value is split on commas into a fixed-size list backed by the
                // array.
                subDirList = Arrays.asList(Util.getColumns(value, ','));
            }
        }
        
        /*
         * Directory integrity options
         */
        boolean dirRecurse = Util.getProperty(PROPERTIES_FILE, "batcher_thread_" + id + "_dir_recurse", "N").equalsIgnoreCase("Y");
        boolean dirCreate = Util.getProperty(PROPERTIES_FILE, "batcher_thread_" + id + "_dir_create", "N").equalsIgnoreCase("Y");
        // Unlike the other flags, this one defaults to Y.
        boolean subDirListDest = Util.getProperty(PROPERTIES_FILE, "batcher_thread_" + id + "_sub_dir_dest", "Y").equalsIgnoreCase("Y");
        
        // API sources always get subDirListDest false, overriding the configured value.
        if (dataSourceMode.equalsIgnoreCase(PROTOCOL_API))
        {
            /*
             * Ensure API consumers employ a locally consistent directory structure
             */
            subDirListDest = false;
        }
        
        /*
         * File integrity options
         */
        boolean checkFileIntegrity = Util.getProperty(PROPERTIES_FILE, "batcher_thread_" + id + "_check_file_integrity", "Y").equalsIgnoreCase("Y");
        

        /*
         * Retention Time for local file deletion
         */
        int retentionTime = Integer.parseInt(Util.getProperty(PROPERTIES_FILE, "batcher_thread_" + id + "_retention_time_mins", "-1"));

        
        /*
         * Transfer Buffer size in Bytes
         */
        int transferBufferSize = Integer.parseInt(Util.getProperty(PROPERTIES_FILE, "batcher_thread_" + id + "_transfer_buffer_size", "-1"));
        
        
        /*
         * Job Type
         */
        String jobDefault = null;
        // The job type defaults to UPLOAD for a LOCAL source protocol and to DOWNLOAD for any
        // other.
        if (dataSourceMode.equalsIgnoreCase(PROTOCOL_LOCAL))
        {
            jobDefault = "UPLOAD";
        }
        else
        {
            jobDefault = "DOWNLOAD";
        }
        
        String jobType = Util.getProperty(PROPERTIES_FILE, "batcher_thread_" + id + "_job_type", jobDefault);

        
        /*
         * Set configuration options
         */
        config.ThreadId                 = id;
        // The name is derived from the id, e.g. "Thread 4", and the description falls back to it.
        config.Name                     = "Thread " + id;
        config.Description              = Util.getProperty(PROPERTIES_FILE, "batcher_thread_" + id + "_description", config.Name);
        config.ThreadDelivery           = deliveryTier;
        
        config.DataSource               = dataSource;
        config.DataSourceProtocol       = dataSourceMode;
        config.DataDestination          = dataDestination;
        config.DataDestinationProtocol  = dataDestinationMode;

        config.SourceDir                = sourceDir;
        config.DestinationDir           = destDir;
        config.IncludeFileMask          = inclMask;
        config.ExcludeFileMask          = exclMask;
        config.FileMaskMode             = fileMaskMode;
        config.MinFileSizeBytes         = minSize;
        config.MaxFileSizeKB            = maxSize;
        config.HoldingDir               = tempDir;
        config.PollingIntervalMilliSecs = pollInt;
        config.PauseIntervalSecs        = pauseInt;
        config.FailWaitIntervalSecs     = failWaitInt;
        config.SchedulingMode           = schedulingMode;
        config.CronJobSchedule          = cronJobSchedule;
        config.TimeoutSeconds           = timeout;
        config.TrottleBytesPerSecond    = trottle;
        config.ProcessLimitFiles        = processLimit;
        config.FileProcessOrder         = orderBy;
        config.TransferBufferSize       = transferBufferSize;
        // Gives the handler a reference to this object, through which updateLastBusyTime can be
        // called.
        config.Parent                   = this;
        config.ThreadActivityMonitor    = activityMonitor;
        config.SubDirList               = subDirList;
        config.SubDirListDest           = subDirListDest;
        config.DirectoryRecurse         = dirRecurse;
        config.DirectoryCreate          = dirCreate;
        config.AllowOverwrite           = allowOverwrite;
        config.SourceArchiveDir         = sourceArchiveDir;
        config.DestinationDirListingFile = destDirListFile;
        config.FileTranslator           = fileTranslator;
        config.FileEventHandler         = eventHandler;
        config.CheckFileIntegrity       = checkFileIntegrity;
        config.JobType                  = jobType;
        config.RetentionTimeMins        = retentionTime;

        pdrBatcherHandlerFactory factory = pdrBatcherHandlerFactory.getInstance();
        try
        {
            // A factory exception is logged and terminates the JVM with status -1. Unlike other
            // errors in createThread, it never reaches the constructor's catch.
            processor = factory.getProcessor(operation, config);
        }
        catch(Exception ex)
        {
            Util_Logger.error(logger, "Error creating batcher thread " + id + ": " + ex.getMessage(), ex);
            System.exit(-1);
        }
        
        // A null processor is returned as is and skipped by the constructor.
        if (processor != null)
        {
            /*
             * Primary threads start active and backup threads start
             * inactive; backup threads are enabled later when the
             * primary threads stay inactive for the failover period
             */
            processor.setIsActive(!deliveryTier.equalsIgnoreCase(THREAD_DELIVERY_BACKUP));
        }
                                 
        return processor;
    }


    /**
     * Record the last activity time, update the backup delivery
     * status and touch the heartbeat file
     */
    public synchronized void updateLastBusyTime(String s)
    {
        // Synchronized, so concurrent handlers serialise the timestamp update, backup switching
        // and heartbeat touch.
        itsLastBusyTime = new Date();
        // Re-running the backup check right after recording activity turns off any active BACKUP
        // handlers, because the fresh timestamp fails the failover threshold.
        manageBackupDeliveryActiveStatus();

        if (!Util.isBlank(itsHeartbeatFile))
        {
            File f = new File(itsHeartbeatFile);
            try
            {
                // Touch errors are logged as warnings and do not affect the activity update.
                FileUtilities.touch(f);
            }
            catch(Exception e)
            {
                Util_Logger.warning(logger, "Error updating heartbeat file: " + e.getMessage(), e);
            }
        }
    }


    /**
     * Get the application name
     */
    @Override
    public String getAppName()
    {
        return APP_NAME;
    }


    /**
     * Get the application version
     */
    @Override
    public String getAppVersion()
    {
        return VERSION;
    }


    /**
     * Get the application configuration
     */
    @Override
    public Properties getConfiguration()
    {
        return itsConfiguration;
    }


    /**
     * Stop, allowing active threads to finalise
     */
    @Override
    public void stop()
    {
        // Only signals each registered handler; waiting for them to finish is left to
        // finaliseShutdown.
        for (pdrBatcherHandlerInt handler : pdrBatcherHandlerManager.getInstance().getHandlers())
        {
            handler.stop();
        }
    }
    
    
    /**
     * Do final cleanup and termination steps
     */
    @Override
    public void finaliseShutdown()
    {
        boolean active = true;
        while (active)
        {
            // Each pass starts false, and the expression below sets it true for a handler not yet
            // shut down. Once true it stays true for the rest of the pass.
            active = false;
            for (pdrBatcherHandlerInt handler : pdrBatcherHandlerManager.getInstance().getHandlers())
            {
                // Example: handlers reporting shut down, not, shut down give false, true, true, so
                // the loop waits. With no handlers active stays false and the loop ends at once.
                active = (!active && handler.getIsShutdown()) ? false : true;
            }
            
            if (active)
            {
                try
                {
                    // Polls every 500 ms, and interrupts are ignored. The method blocks until
                    // every registered handler reports shutdown.
                    Thread.sleep(500);
                }
                catch(InterruptedException ex)
                {
                    // DO NOTHING
                }
            }
        }

        /*
         * Stop embedded batcher services
         */
        pdrMonitorManager.getInstance().stop();
        // The embedded services are stopped only after all handlers have finished, then the
        // holding directory is emptied.
        pdrFileWebManager.stop();
        pdrFileCacheManager.stop();
        
        /*
         * Clear out the holding directory upon shutdown
         */
        clearHoldingDirectory();
    }
}
