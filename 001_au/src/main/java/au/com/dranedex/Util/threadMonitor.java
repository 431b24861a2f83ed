/*
 * Runs a watchdog loop that, every five seconds, checks that registered threads are alive and that
 * registered checks have shown recent activity, then touches the instance lock file and runs the
 * filesystem check. Threads and checks are registered through addThread and addCheck and kept in
 * lists that both the loop and wakeUpThreads walk. getStatus builds a tree of
 * threadMonitorStatusItem nodes, and formatStatusReport renders it as indented text that is logged
 * on a timer once setAppDetails has supplied an application name. The loop runs on whichever
 * thread calls run or checkThreads, and ends after stop clears the running flag.
 */
package au.com.dranedex.Util;

import au.com.dranedex.Pdr.Common.pdrLockManager;

import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class threadMonitor  implements Runnable 
{
	private static Logger logger = LoggerFactory.getLogger(threadMonitor.class);
	private List<Thread> itsThreads;
	/**
	 * Names of threads already found dead, so the queue cleanup and recording happen only once per
	 * name.
	 */
	private List<String> itsDeadThreads;
	private List<threadMonitorCheckInt> itsChecks;
	private int itsSleep;
	/**
	 * Volatile so that a stop call from another thread is seen by the loop on its next pass.
	 */
	private volatile boolean itsIsRunning;
	
	private String itsAppName;
	private String itsAppVersion;
	private Class itsAppClass;
	/**
	 * Milliseconds between status reports; an hour unless setAppDetails replaces it.
	 */
	private int itsStatusReportInterval;
	
	private threadMonitor() 
	{
		itsThreads = new ArrayList<Thread>();
		itsDeadThreads = new ArrayList<String>();
		itsChecks = new ArrayList<threadMonitorCheckInt>();
		itsSleep = 1000*5;
		itsIsRunning = true;
		itsStatusReportInterval = 1000*60*60; // every hour
	}
    /**
     * The holder class defers creating the single instance until getInstance first runs, and the
     * JVM initialises it only once.
     */
    private static class SingletonHolder 
    {
        private static threadMonitor instance = new threadMonitor();
    }
    
    public static threadMonitor getInstance() 
    {
        return SingletonHolder.instance;
    }
	
    /**
     * Must run before getStatus or getAppLocation can report the application; the interval arrives
     * in seconds, so 3600 becomes 3,600,000 ms.
     */
    protected void setAppDetails(AppConfiguration inCfg)
    {
    	itsAppName = new String(inCfg.AppName);
    	itsAppVersion = new String(inCfg.AppVersion);
    	itsAppClass = inCfg.AppClass;
    	// From s to ms
    	itsStatusReportInterval = inCfg.ThreadStatusReportingInterval * 1000;
    }
	public void addThread(Thread inThread)
	{
		itsThreads.add(inThread);
	}
	
	public void addCheck(threadMonitorCheckInt inCheck)
	{
		itsChecks.add(inCheck);
	}

	public URL getAppLocation()
	{
		// Resolves the jar or class directory that itsAppClass was loaded from; itsAppClass stays
		// null until setAppDetails runs.
		return itsAppClass.getProtectionDomain().getCodeSource().getLocation();
	}
	public threadMonitorStatusItem getStatus()
	{
		URLConnection con = null;
		
		threadMonitorStatusItem status = new threadMonitorStatusItem("Status Report");
		
		status.addItem("Application", itsAppName + " v" + itsAppVersion);
		
		// Find the executable and its timestamp
		try
		{
			// Any failure in this block, including itsAppClass not yet being set, leaves the
			// location and timestamp items out instead of failing the report.
			URL tmp = getAppLocation();
			
			status.addItem("Installed at", tmp.toString());
			
			con = tmp.openConnection();
			status.addItem("Executable timestamp", Util.dateToStr(new Date(con.getLastModified()), "dd/MM/yyyy HH:mm:ss"));
			// Closing the input stream releases the connection, which was opened only to read its
			// last-modified time.
			con.getInputStream().close();
			con = null;
		}
		catch (Exception e) { }
		
		List<ApplicationExtensionInt> exts = ApplicationManager.getInstance().getExtensions();
		
		if ((exts != null) && (!exts.isEmpty()))
		{
			threadMonitorStatusItem extentions = new threadMonitorStatusItem("Extensions");
			for (ApplicationExtensionInt i:exts) { extentions.addItem(i.name(), i.version()); }
			status.addItem(extentions);
		}
		status.addItem("Start time", Util.dateToStr(ApplicationManager.getInstance().getStartDate(), "dd/MM/yyyy HH:mm:ss"));
		status.addItem("Java", System.getProperty("java.vendor") + " v" + System.getProperty("java.version"));
		status.addItem("Operating System", System.getProperty("os.name") + " v" + System.getProperty("os.version") + " " + System.getProperty("os.arch"));
		// Byte counts are integer-divided to whole megabytes, so 1,572,864 bytes shows as 1.
		status.addItem("Free memory (Mb)", String.format("%,d", (Runtime.getRuntime().freeMemory()/(1024*1024))));
		status.addItem("Total memory (Mb)", String.format("%,d", (Runtime.getRuntime().totalMemory()/(1024*1024))));
		try { status.addItem("Hostname", InetAddress.getLocalHost().getHostName()); } catch (Exception e) { }
		try { status.addItem("Process ID", ManagementFactory.getRuntimeMXBean().getName()); } catch (Exception e) { }
		List<FilesystemStatus> fs = FilesystemManager.getInstance().getStatus();
		if (fs != null)
		{
			for (FilesystemStatus f:fs)
			{
				// A fraction such as 0.853 is shown as 85.3 %.
				status.addItem(String.format("Filesystem [%s] usage", f.getDisplayName()), String.format("%.1f %s", f.getPercentFull()*100,"%"));
			}
		}
		for (threadMonitorCheckInt i:itsChecks)
		{			
			status.addItem(i.getStatusReport());
		}
		
		return status;
	}
	/**
	 * Returns one tab per nesting level, so level 2 gives two tabs.
	 */
	private String getStatusReportPrePend(int level)
	{
		String ret = "";
		for (int i = 0;i<level;i++) { ret +="\t"; }
		return ret;
	}
	private int getMaxColumnWidth()
	{
		return 35;
	}
	/**
	 * Pads each name to 35 characters; a leaf then adds ': value', while a group ends its line and
	 * renders its children one tab deeper.
	 */
	private String formatStatusReport(List<threadMonitorStatusItem> inList, int level)
	{
		StringBuilder ret = new StringBuilder();
		String prepend = this.getStatusReportPrePend(level);
		for (threadMonitorStatusItem i:inList)
		{
			ret.append(prepend);
			ret.append(String.format("%1$-"+this.getMaxColumnWidth()+"s", Util.noNull(i.getName()).trim()));
			if (i.getStatusList() == null)
			{
				ret.append(": ");
				ret.append(Util.noNull(i.getValue()).trim());
				ret.append("\r\n");
			}
			else
			{		
				ret.append("\r\n");	
				ret.append(this.formatStatusReport(i.getStatusList(), level+1));
			}
		}
		return ret.toString();
	}
	public String formatStatusReport(threadMonitorStatusItem inStatus)
	{
		String fs = "=============================================================================";
		
		StringBuilder blob = new StringBuilder();
		
		blob.append(fs);
		blob.append("\r\n");
		
		// inStatus must be a group item, since a leaf's status list is null.
		if (!inStatus.getStatusList().isEmpty())
		{			
			blob.append(this.formatStatusReport(inStatus.getStatusList(),1));
		}
		
		blob.append(fs);
		
		return blob.toString();
	}
	public void checkThreads()
	{
		pdrLockManager lm = pdrLockManager.getInstance();
		
		// Starting five minutes short of the interval and adding 5000 ms per pass, the counter
		// first exceeds the interval on the 62nd pass.
		int curInt = this.itsStatusReportInterval - (1000*60*5); // First status report is due five minutes after start
		
		while (this.itsIsRunning)
		{
			boolean ok = true;
			// A dead or null thread clears ok, which suppresses the running-OK message for this
			// pass.
			for (Thread t:this.itsThreads)
			{
				if (t != null)
				{
					if (!t.isAlive())
					{ 
						Util_Logger.errorNoRaise(logger,"Detected that thread " + t.getName() + " is dead");
						ok = false;
						// The dead-thread error repeats on every pass, but the queue cleanup runs
						// only once per thread name.
						if (!itsDeadThreads.contains(t.getName()))
						{
							lm.cleanQueue(t);
							itsDeadThreads.add(t.getName());
						}
					}
				}
				else 
				{
					Util_Logger.errorNoRaise(logger,"Detected that a thread is null");
					ok = false;
				}
			}
			
			
			for (threadMonitorCheckInt i:this.itsChecks)
			{
				if (i.getCheckIsAvailable())
				{
					// Flag checks whose last activity is older than their business cycle
					Date dt = Util.dateOffset(new Date(), -i.getCheckBusinessCycleSeconds(), Calendar.SECOND);
					if (i.getCheckTimestamp().before(dt))
					{ 
						// Only fatal checks are reset and clear ok; the others just log a warning.
						if (i.getCheckIsFatal())
						{
							Util_Logger.errorNoRaise(logger, "Detected inactivity timeout on " + i.getCheckDescription() + ", last activity was at " + Util.dateToStr(i.getCheckTimestamp(), "dd-MM-yyyy HH:mm:ss"));
							i.resetThread();
							ok = false;

						}
						else Util_Logger.warning(logger, "Detected inactivity timeout on " + i.getCheckDescription() + ", last activity was at " + Util.dateToStr(i.getCheckTimestamp(), "dd-MM-yyyy HH:mm:ss"));
					}
				}
			}
			if (ok) Util_Logger.info(logger, this.itsThreads.size() + " threads running OK");
			// Touched on every pass, whether or not problems were found.
			InstanceLockManager.getInstance().touchLockFile();
			
			if (curInt > this.itsStatusReportInterval)
			{
				// Without an application name no report is logged, but the counter still resets.
				if (!Util.isBlank(this.itsAppName))
				{
					threadMonitorStatusItem status = this.getStatus();
					StringBuilder msg = new StringBuilder("Status Report");
					msg.append("\r\n");
					msg.append(this.formatStatusReport(status));
					Util_Logger.info(logger, msg.toString());
				}
				curInt = 0;
			}
			else curInt += this.itsSleep;
			
		  FilesystemManager.getInstance().doCheck();
		  try { Thread.sleep(this.itsSleep); } catch (Exception e) { }
		}
	}
	
	public void run() 
	{
	     checkThreads();
	}
	public void stop()
	{
		this.itsIsRunning = false;
	}
	public boolean getIsRunning()
	{
		return this.itsIsRunning;
	}
    
	/**
	 * Interrupts live threads in TIMED_WAITING, such as those inside Thread.sleep, so that they
	 * resume before their timeout ends.
	 */
	public void wakeUpThreads()
	{
		for (Thread t:this.itsThreads)
		{
			if (t != null)
			{
				if (t.isAlive())
				{
					if (t.getState() == Thread.State.TIMED_WAITING)
					{
						t.interrupt();
					}
				}
			}
		}
	}

}
