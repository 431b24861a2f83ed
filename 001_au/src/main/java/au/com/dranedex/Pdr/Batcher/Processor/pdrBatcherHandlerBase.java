package au.com.dranedex.Pdr.Batcher.Processor;

import au.com.dranedex.Pdr.Batcher.Processor.Util.pdrBatcherHandlerDownloadFile;
import au.com.dranedex.Pdr.Batcher.Translation.pdrFileTranslationInt;
import au.com.dranedex.Pdr.Batcher.Transport.pdrConnectionFactoryInt;
import au.com.dranedex.Pdr.Batcher.Transport.pdrConnectionInt;
import au.com.dranedex.Pdr.Batcher.Transport.pdrDataSourceFactory;
import au.com.dranedex.Pdr.Batcher.Transport.pdrFileLockInt;
import au.com.dranedex.Pdr.Batcher.pdrBatcher;
import au.com.dranedex.Pdr.Batcher.pdrFileEventInt;
import au.com.dranedex.Pdr.Common.pdrLockManager;
import au.com.dranedex.Pdr.Common.pdrMonitorManager;
import au.com.dranedex.Pdr.Common.pdrPerformanceJobSizeUnits;
import au.com.dranedex.Pdr.Common.pdrPerformanceRec;
import au.com.dranedex.Util.ApplicationException;
import au.com.dranedex.Util.FileUtilities;
import au.com.dranedex.Util.FtpException;
import au.com.dranedex.Util.FtpFileComparatorInt;
import au.com.dranedex.Util.FtpFileComparatorManager;
import au.com.dranedex.Util.FtpFileInfo;
import au.com.dranedex.Util.Util;
import au.com.dranedex.Util.Util_Logger;
import au.com.dranedex.Util.threadMonitorCPU;
import au.com.dranedex.Util.threadMonitorStatusItem;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Batcher handler base class - this is the super class for all batch handlers processing files in the
 * batcher. At runtime each batcher handler will handle a local or remote source directory.
 * <p>
 * The {@link #run() } method defines the code that
 * is run in a thread when the batcher is running. The batcher uses multiple batcher handler
 * instances (i.e. threads) to process files from source directories to one or more
 * configured destination directories.
 * 
 */
public abstract class pdrBatcherHandlerBase implements pdrBatcherHandlerInt {
	
	/**
	 * Reference to log module 
	 */
	private static Logger logger = 
		LoggerFactory.getLogger(pdrBatcherHandlerBase.class);
	/** Handler configuration parameters */
	private pdrBatcherHandlerConfig itsConfig;
	/**  Thread Id of current handler */
	private int itsId;
	/** Data archive type for files processed */
	private String itsDelivery;
	/** Operation type for handler */
	private String itsOperation;
	/** File masks of files to be included */
	private String[] itsIncludeFileMask;
	/** File masks of files to be excluded */
	private String[] itsExcludeFileMask;
	/** Search match mode for file masks */
	private String itsFileMaskMode;
	/** Minimum bytes of file to be processed */
	private int itsMinFileSizeBytes;
	/** Maximum kilobytes of file to be processed */
	private int itsMaxFileSizeKB;
	/** Poll interval in milliseconds */
	private int itsPollingInterval;
	/** Scheduling mode for handler */
	private String itsSchedulingMode;
	/** Cron schedule entry for handler */						   
	private String itsCronJobSchedule;
	/** Wait interval in milliseconds after each file is processed */
	private int itsPauseInterval;
	/** Wait interval in milliseconds after the batcher polling process fails */
	private int itsFailWaitInterval;
	/** Destination directories for processed files */
	private String itsDestinationDir;
	/** Source file directories to be used for input */
	private String itsSourceDir;
	/** Local holding directory for temporary downloads */
	private String itsHoldingDir;
	/** Destination archive directory on source after download */
	private String itsSourceArchiveDir;
	/** Flag to indicate that the thread is in operation */
	private volatile boolean itsIsRunning = true;
	/** Indicates if the current handler is available for work */
	private volatile boolean itsIsActive = true;
	/** True indicates that the thread has initialised normally and is ready for processing */
	private volatile boolean itsIsReady = true;
	/** True indicates that the thread processing is currently in progress */
	private volatile boolean itsIsProcessing = false;
	/** True indicates that the handler is executing in its own thread */
	private volatile boolean itsIsRunningInThread = false;
	/** Parent batcher object */
	private pdrBatcher itsParent;
	/** Indicates that batcher is to be monitored for inactivity */
	private boolean itsActivityMonitor;
	/** List of sub-directories used for source file for handler */
	private List<String> itsSubDirList;
	/** True indicates that destination sub-directories should be created using source extended path */
	private boolean itsSubDirListDest;
	/** Separator to be used in source */
	private char itsSourceSeparator;
	/** Separator to be used in destination */
	private char itsDestinationSeparator;
	/** Recurses directory tree for file poll if set */
	private boolean itsDirectoryRecurse;
	/** Allows creation of destination directory if not present */
	private boolean itsDirectoryCreate;
	/** Ban width limit to be set for file download to provide a throttle mechanism */
	private int itsTrottleBytesPerSecond;
	/** Data transfer block size */
	private int itsTransferBufferSize;
	/** Maximum files processed in a single poll (to ensure even processing) */
	private int itsProcessLimitFiles;
	/** File process order to be used */
	private String itsProcessOrder;
	/** Data source to be used for file transfers */
	private pdrConnectionFactoryInt itsDataSource;
	/** Data destination to be used for file transfers */
	private pdrConnectionFactoryInt itsDataDestination;
	/** Current data source Id */
	private String itsDataSourceId;
	/** Current data destination Id */
	private String itsDataDestinationId;
	/** File event handler for callback notification of file move to destination */
	private pdrFileEventInt itsFileEventHandler;
	/** Summary statistics for handler - total files processed by handler */
	private volatile long itsTotalFilesProcessed;
	/** Summary statistics for handler - total source data transferred in kilobytes */
	private volatile double itsSourceTotalKiloBytesTransferred;
	/** Summary statistics for handler - total destination data transferred in kilobytes */
	private volatile double itsDestinationTotalKiloBytesTransferred;
	/** Summary statistics for handler - last process time of any file */
	private volatile Date itsLastProcessTime;
	/** Summary statistics for handler - total CPU time used by handler */
	private volatile threadMonitorCPU itsCpuProcessStats;
	/** Name of destination directory listing file */							
	private String itsDestinationDirListingFile;
	/** List of files formats to be translated pdrfile types */
	private List<pdrFileTranslationInt> itsFileTranslator;
	/** Flag indicates file integrity checks should be performed for all downloads */
	private boolean itsCheckFileIntegrity;
	/** Job type for performance monitor */
	private String itsJobType;
	
	/**
	 * Override of configuration settings for subtypes
	 * 
	 * @param config - configuration to be overriden
	 */
	protected void configOverride(pdrBatcherHandlerConfig config) { };
	
	/**
	 * Allows subclasses to indicate that a destination directory listing is needed
	 * before processFileCheck is called.
	 * 
	 * @return true if subclasses requires directory listing
	 */
	protected abstract boolean requiresDestinationDirectoryListing();
	
	/**
	 * Allows subclasses to determine if a file should be processed. Returns true
	 * indicates the file should be consumed, false indicates the file should be skipped.
	 * 
	 * @param srcFile
	 * @param destListing
	 * @return true if the file should be processed
	 */
	protected abstract boolean processFileCheck(FtpFileInfo srcFile,
			Map<String, FtpFileInfo> destListing);

	/**
	 * Allows subclasses to determine if the source version of the file should be removed
	 * after processing (i.e., move). 
	 * 
	 * @return true if the source file should be removed
	 */
	protected abstract boolean removeSourceFileAfterProcessing();

	/**
	 * Allows subclasses to indicate that file is downloaded before processing - allows processing
	 * without download if remote implementation has the the ability.
	 * 
	 * @return - true if sub-class requires download of all files
	 */
	protected abstract boolean downloadSourceFile();

	/**
	 * Allows operation action to be implemented by handler. This is called once per destination
	 * directory for each source file.
	 * 
	 * @param srcFile - source of file involved in operation
	 * @param destConn - open connection to the destination data source
	 * @param destDir - destination directory to perform operation on
	 * @param destListing - directory listing of destination directory
	 * @param last - true indicates last destination directory for current source file (allows optimisations)
	 * @return true if the operation succeeded
	 */
	protected abstract boolean processSingleFileAction(FtpFileInfo srcFile, pdrConnectionInt destConn,
			String destDir, Map<String, FtpFileInfo> destListing, boolean last);
	
	/**
	 * Allows suppress of operation logging messages 
	 * 
	 * @return - handler specific operation logging flag
	 */
	protected abstract boolean logDirectoryEntry();
	
	/**
	 * Indicates to subclass that a polling cycle on the specified directory is about to commence
	 * 
	 * @param directory - source directory to be polled
	 */
	protected abstract void startPollCycle(String directory);

	/**
	 * Indicates to subclass that a polling cycle on the specified directory has completed
	 * 
	 * @param directory - source directory to be polled
	 */
	protected abstract void completePollCycle(String directory);

	/**
	 * Indicates to subclass that a directory polling cycle is about to commence
	 * 
	 * @param directory - source directory to be polled
	 */
	protected abstract void startPollCycleDirectory(String directory);

	/**
	 * Logs start of processing
	 * @param directory directory being processed (if copying to sub directoy, it is the sub dir)
	 * @param destinationDirs destinationation directories
	 */
	private void logStart(String directory, List<String> destinationDirs)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("Getting ");
		if (itsIncludeFileMask==null)
			sb.append("*");
		else
		{
			for (int i=0;i<itsIncludeFileMask.length;i++)
			{
				if (i>0)
					sb.append(",");
				sb.append(itsIncludeFileMask[i]); 
			}
		}
		if (itsExcludeFileMask!=null)
		{
			sb.append(" excluding ");
			for (int i=0;i<itsExcludeFileMask.length;i++)
			{
				if (i>0)
					sb.append(",");
				sb.append(itsExcludeFileMask[i]);
			}
		}
		sb.append(" from directory " + directory);
		sb.append(" to");
		for (String destDir : destinationDirs)
		{
			sb.append(" ");
			sb.append(destDir);
		}
		sb.append(" in thread ID " + getId());
		Util_Logger.info(logger,sb.toString());
	}
	
	/**
	 * Initialise batcher handler using a complete parameter set
	 * 
	 * @param config - setup parameters for the handler
	 * @throws ApplicationException
	 */
	public pdrBatcherHandlerBase(pdrBatcherHandlerConfig config)
			throws ApplicationException {
		super();
		// configOverride runs before any field is read, so a subclass can adjust the configuration
		// that is copied below. It runs from this constructor, before the subclass's own field
		// initialisers.
		configOverride(config);
		itsConfig = config;
		itsId = config.ThreadId;
		itsDelivery = config.ThreadDelivery;
		itsOperation = config.Operation;
		itsPollingInterval = config.PollingIntervalMilliSecs;
		// The configuration holds seconds, but the fields hold milliseconds. Example: 5 seconds
		// becomes 5000. The polling interval is already configured in milliseconds.
		itsPauseInterval = config.PauseIntervalSecs*1000;
		itsFailWaitInterval = config.FailWaitIntervalSecs*1000;
		itsSchedulingMode = config.SchedulingMode;
		itsCronJobSchedule = config.CronJobSchedule;
		itsTrottleBytesPerSecond = config.TrottleBytesPerSecond;
		itsTransferBufferSize = config.TransferBufferSize;
		itsProcessLimitFiles = config.ProcessLimitFiles;
		itsProcessOrder = config.FileProcessOrder;
		itsHoldingDir = config.HoldingDir;
		itsParent = config.Parent;
		itsActivityMonitor = config.ThreadActivityMonitor;
		itsFileEventHandler = config.FileEventHandler;
		itsCheckFileIntegrity = config.CheckFileIntegrity;
		// itsSubDirList stays null when none is configured. executeCycle treats null and empty
		// alike.
		if (config.SubDirList!=null)
			itsSubDirList = config.SubDirList;
		itsSubDirListDest = config.SubDirListDest;
		itsDirectoryRecurse = config.DirectoryRecurse;
		itsDirectoryCreate = config.DirectoryCreate;
		// A comma-separated mask string gives one entry per mask. Example: "*.csv,*.txt" gives
		// two. A null mask leaves the array null, which logStart reports as "*".
		if (config.IncludeFileMask!=null)
			itsIncludeFileMask=config.IncludeFileMask.split(",");
		if (config.ExcludeFileMask!=null)
			itsExcludeFileMask=config.ExcludeFileMask.split(",");
		itsFileMaskMode = config.FileMaskMode;
		itsMinFileSizeBytes = config.MinFileSizeBytes;
		itsMaxFileSizeKB = config.MaxFileSizeKB;
		pdrDataSourceFactory pdsf = pdrDataSourceFactory.getInstance();
		itsDataSourceId = config.DataSource;
		itsDataDestinationId = config.DataDestination;
		// A blank protocol falls back to LOCAL. An unknown one leaves the factory null and is only
		// logged here.
		itsDataSource = pdsf.getFactory(Util.isBlank(config.DataSourceProtocol, "LOCAL"));
		if (itsDataSource == null)
			Util_Logger.error(logger,"Invalid data source in thread " + itsId);
		itsDataDestination = pdsf.getFactory(Util.isBlank(config.DataDestinationProtocol, "LOCAL"));
		if (itsDataDestination == null)
			Util_Logger.error(logger,"Invalid data destination in thread " +
					itsId);
		itsSourceDir = config.SourceDir;
		// The separator comes from the last character of the whole configured string. With several
		// comma-separated directories, only the last entry decides it. The separator is used when
		// appending an extended path.
		if (itsSourceDir.endsWith("\\"))
			itsSourceSeparator = '\\';
		else
			itsSourceSeparator = '/';
		itsDestinationDir = config.DestinationDir;
		if (itsDestinationDir.endsWith("\\"))
			itsDestinationSeparator = '\\';
		else
			itsDestinationSeparator = '/';
		itsSourceArchiveDir = config.SourceArchiveDir;
		itsDestinationDirListingFile = config.DestinationDirListingFile;
		
		itsFileTranslator = config.FileTranslator;
		itsJobType = config.JobType;
		
		itsTotalFilesProcessed = 0;
		itsSourceTotalKiloBytesTransferred = 0;
		itsDestinationTotalKiloBytesTransferred = 0;
		itsCpuProcessStats = new threadMonitorCPU(0);
		// itsIsReady becomes false only at the end of run(). In thread mode, getIsShutdown reports
		// completion from it.
		itsIsReady = true;
	}
	
	/**
	 * Returns thread id
	 * 
	 * @see pdrBatcherHandlerInt#getId()
	 */
	public int getId()
	{
		return itsId;
	}
	
	/**
	 * Returns operation for handler
	 * 
	 * @see pdrBatcherHandlerInt#getOperation()
	 */
	public String getOperation()
	{
		return itsOperation;
	}

	/**
	 * Returns current thread config definition
	 * 
	 * @see au.com.dranedex.Pdr.Batcher.Processor.pdrBatcherHandlerInt#getConfig()
	 */
	public pdrBatcherHandlerConfig getConfig() {
		return itsConfig;
	}

	/**
	 * Returns scope running status for class
	 */
	private boolean getIsRunning()
	{
		return itsIsRunning;
	}

	/**
	 * Returns data archive type for instance
	 * 
	 * @see pdrBatcherHandlerInt#getDelivery()
	 */
	public String getDelivery()
	{
		return itsDelivery;
	}
	
	/**
	 * Returns activity handler enable status
	 * @return activity handler enable status
	 * @see au.com.dranedex.Pdr.Batcher.Processor.pdrBatcherHandlerInt#getActivityMonitor()
	 */
	public boolean getActivityMonitor()
	{
		return itsActivityMonitor;
	}
	
	/**
	 * Updates process performance statistics for handler
	 */
	private void updateProcessStats()
	{
		long cpuTime = 0;
		ThreadMXBean ti = ManagementFactory.getThreadMXBean();
		// The CPU time stays 0 when the JVM cannot measure it. getStatusReport omits CPU time at
		// 0.
		if(ti.isCurrentThreadCpuTimeSupported())
			cpuTime = ti.getCurrentThreadCpuTime();
		// A new object replaces the old one. getStatusReport locks whichever instance is current
		// when it reads.
		itsCpuProcessStats = new threadMonitorCPU(cpuTime);
	}
	
	/**
	 * Returns formatted values for totals
	 * 
	 * @param kiloBytes
	 * @return
	 */
	private String getDataTransferred(double kiloBytes)
	{
		StringBuilder sb = new StringBuilder();
		// Values are truncated, not rounded. The cast applies before the division. Example: 1536.7
		// kB shows as "1 MB", and 3,000,000 kB as "2 GB".
		if (kiloBytes<1024)
		{
			sb.append(String.format("%,d", (long)kiloBytes));
			sb.append(" kB");		
		}
		else if (kiloBytes<1024 * 1024)
		{
			sb.append(String.format("%,d", (long)kiloBytes / 1024));
			sb.append(" MB");
		}
		else
		{
			sb.append(String.format("%,d", (long)kiloBytes / (1024 * 1024)));
			sb.append(" GB");
		}
		return sb.toString();
	}
	
	/**
	 * Returns status reporting list for the current batcher instance
	 * 
	 * @return
	 */
	public threadMonitorStatusItem getStatusReport()
	{
		threadMonitorStatusItem result = new threadMonitorStatusItem(itsConfig.Name);

		/* Thread specific statistics */
		StringBuilder sb = new StringBuilder();

		result.addItem("Description", itsConfig.Description);
		result.addItem("Files processed",itsTotalFilesProcessed);
		result.addItem("Data transferred (from source)", getDataTransferred(itsSourceTotalKiloBytesTransferred)); 
		result.addItem("Data transferred (to destination)", getDataTransferred(itsDestinationTotalKiloBytesTransferred));
		if(itsLastProcessTime!=null)
			result.addItem("Last Active", Util.dateToStr(itsLastProcessTime, "dd/MM/yyyy HH:mm:ss"));
		if(itsCpuProcessStats!=null)
		{
			synchronized(itsCpuProcessStats)
			{
				if(itsCpuProcessStats.getCPUTime()>0)
					result.addItem("CPU time", Long.toString(itsCpuProcessStats.getCPUTime())  + " " + itsCpuProcessStats.getCPUTimeValue());
			}
		}
		
		result.addItem("Delivery", itsDelivery);
		result.addItem("Status", (getIsActive() ? "ACTIVE" : "INACTIVE"));
		
		return result;
	}
	
	/**
	 * Returns polling interval in milliseconds
	 * 
	 * @return
	 */
	private int getPollingInterval()
	{
		return itsPollingInterval;
	}

	/**
	 * Returns handler scheduling mode
	 * @return scheduling mode
	 */
	public String getSchedulingMode()
	{
		return itsSchedulingMode;
	}

	/**
	 * Returns cron schedule entry for handler
	 * @return cron schedule job entry
	 */
	public String getCronJobSchedule()
	{
		return itsCronJobSchedule;
	}

	/**
	 * Returns exception processing wait interval in milliseconds
	 * @return exception processing wait interval in milliseconds 
	 */
	public int getFailWaitInterval()
	{
		return itsFailWaitInterval;
	}
	/**
	 * Returns pause interval in milliseconds
	 * 
	 * @return
	 */
	private int getPauseInterval()
	{
		return itsPauseInterval;
	}

	/**
	 * Returns bytes per second transfer constraint
	 * 
	 * @return
	 */
	private int getTrottleBytesPerSecond()
	{
		return itsTrottleBytesPerSecond;
	}

	/**
	 * Returns file process constraint limit
	 * 
	 * @return
	 */
	private int getProcessLimitFiles()
	{
		return itsProcessLimitFiles;
	}

	/**
	 * Returns file process order
	 * 
	 * @return
	 */
	private String getProcessOrder()
	{
		return itsProcessOrder;
	}
	
	/**
	 * Returns indicator for directory tree recurse
	 * 
	 * @return
	 */
	protected boolean getDirectoryRecurse()
	{
		return itsDirectoryRecurse;
	}
	
	/**
	 * Returns handler local holding directory for temporary download
	 * 
	 * @return
	 */
	protected String getHoldingDir()
	{
		return itsHoldingDir;
	}
	
	/**
	 * Helper method to use check file size and checksum matches
	 * 
	 * @return true if file check required
	 */
	protected boolean getCheckFileIntegrity()
	{
		return itsCheckFileIntegrity;
	}
	
	/**
	 * Returns destination directory for file using optional extended path
	 * 
	 * @param directoryExtPath
	 * @return
	 */
	protected List<String> getDestinationDir(String directoryExtPath) throws ApplicationException
	{
		List<String> result = new ArrayList<String>();
		// Each comma-separated destination gets the extended path, without doubling the separator.
		// Example: "/out/a,/out/b/" with "x" and separator '/' gives "/out/a/x" and "/out/b/x".
		String[] allDestDirs = Util.getColumns(itsDestinationDir, ',');
		for(String destBase : allDestDirs)
		{
			String processDir = destBase;
			
			if (!Util.isBlank(directoryExtPath))
			{
				if (destBase.endsWith(Character
						.toString(itsDestinationSeparator)))
					processDir = destBase + directoryExtPath;
				else
					processDir = destBase + itsDestinationSeparator
							+ directoryExtPath;
			}
			result.add(processDir);
		}
		return result;
	}
	
	/**
	 * Returns source directory for file using optional extended path
	 * 
	 * @param sourceBaseDir
	 * @param directoryExtPath
	 * @return
	 */
	protected String getSourceDir(String sourceBaseDir, String directoryExtPath)
	{
		// The extended path is appended without doubling the separator. A blank path returns the
		// base unchanged.
		String processDir = sourceBaseDir;
		if (!Util.isBlank(directoryExtPath))
		{
			if (sourceBaseDir.endsWith(Character
					.toString(itsSourceSeparator)))
				processDir = sourceBaseDir + directoryExtPath;
			else
				processDir = sourceBaseDir + itsSourceSeparator
						+ directoryExtPath;
		}
		return processDir;
	}
	
	/**
	 * Returns current {@link pdrBatcherHandlerBase} processing state
	 * 
	 * @return - true if handler has completed execution
	 */
	public boolean getIsShutdown()
	{
		// In thread mode, shutdown means the run loop has exited. When called directly, it means
		// no executeCycle is in progress.
		if (itsIsRunningInThread)
			return !itsIsReady;
		else
			return !itsIsProcessing;
	}
	
	/**
	 * Sets processing mode to shutdown
	 */
	public void stop()
	{
		// Only the flag is cleared. The loops check it between files, passes and cycles, so the
		// file in hand always finishes.
		itsIsRunning = false;
	}
	
	/**
	 * Returns true if the current handler is active
	 * @return
	 */
	public boolean getIsActive()
	{
		return itsIsActive;
	}
	
	/**
	 * Sets activity status of current handler
	 * @param active
	 */
	public void setIsActive(boolean active)
	{
		itsIsActive = active;
	}
	
	/**
	 * Returns pdr file translator for instance
	 * @return pdr file translater
	 */
	public List<pdrFileTranslationInt> getFileTranslator() {
		return itsFileTranslator;
	}

	/**
	 * Downloads source file
	 * 
	 * @param conn connection to be used for access to source file
	 * @param dir directory of ffile to be downloaded
	 * @param sourceFile information about file to be downloaded
	 * @return file instance
	 * @throws ApplicationException
	 */
	private FtpFileInfo getSourceFile(pdrConnectionInt conn,
			String dir, FtpFileInfo sourceFile) throws ApplicationException {
		pdrBatcherHandlerDownloadFile dl = new pdrBatcherHandlerDownloadFile(
				getHoldingDir(), itsCheckFileIntegrity);
		return dl.getSourceFile(conn, dir, sourceFile, itsFileTranslator, itsId);
	}
	
	/**
	 * Transforms source file
	 * 
	 * @param processFile information about file to be transformed
	 * @return file intances for transformed files
	 * @throws ApplicationException
	 */
	private List<FtpFileInfo> transformSourceFile(FtpFileInfo processFile) throws ApplicationException
	{
		pdrBatcherHandlerDownloadFile dl = new pdrBatcherHandlerDownloadFile(
				getHoldingDir(), itsCheckFileIntegrity);
		return dl.transformSourceFile(processFile, itsFileTranslator, itsId);
	}
	
	/**
	 * Returns true if filename references INT and V elements of GAS file names
	 * @param part1 - First string to be checked
	 * @param part2 - Second string to be checked
	 * @return true if string segments are unique elements in the GAS file name format
	 */
	private boolean isGasCSV(String part1, String part2)
	{
		boolean result = false;
		if (!Util.isBlank(part1) && !Util.isBlank(part2))
		{
			// The first part must be longer than "INT". Example: "INT12" with "V3" is true, but
			// "INT" with "V3" is false.
			if (part1.toUpperCase().startsWith("INT") && part1.length()>3)
			{
				if (part2.toUpperCase().startsWith("V"))
					result = true;
			}
		}
		return result;
	}

	/**
	 * Returns a suitable Id for a poll file across all classes. 
	 * 
	 * 
	 * @param filename - source file name
	 * @return file id
	 */
	public String deriveFileIdFromFilename(String filename)
	{
		//EROCGS_20140213_181204_001.PTM.GZ
		String result = null;
		// The name is split on underscores. If the first two parts match isGasCSV, the loop
		// returns at its first step, so the id is always the first part in upper case. Otherwise
		// the id is the parts after the first, joined back with "_", stopping at the first part
		// Util.isInteger accepts. Example: "X_NMI_DATA_123" gives "NMI_DATA". A name without an
		// underscore, or whose second part is numeric, gives null.
		String[] fileparts = filename.split("\\_");
		if(fileparts.length>1)
		{
			if(isGasCSV(fileparts[0], fileparts[1]))
			{
				for (int i=0; i<fileparts.length-1; i++)
				{
					if(isGasCSV(fileparts[i], fileparts[i+1]))
						return (fileparts[i].toUpperCase());
				}
			}
			else
			{
				StringBuilder sb = new StringBuilder();
				for (int i=1; i<fileparts.length; i++)
				{
					if(Util.isInteger(fileparts[i]))
						break;
					if (sb.length()>0)
						sb.append("_");
					sb.append(fileparts[i]);
				}
				if (sb.length()>0)
					result = sb.toString();
			}
		}

		return result;
	}

	/**
	 * Poll files from specified directory and return as a map referenced by name
	 * @param conn
	 * @param dir
	 * @return
	 * @throws Exception
	 */
	private Map<String, FtpFileInfo> pollSourceMap(pdrConnectionInt conn,
			String dir) throws Exception {
		// Entries are keyed by file name, so duplicate names in a listing collapse to one entry.
		Map<String, FtpFileInfo> result = new HashMap<String, FtpFileInfo>();
		
		/* Optimise for remote use by selecting file by name directly is possible */
		String listFileMask = null;
		// The mask is passed to the listing only when not recursing, because a name mask would
		// also hide subdirectories. It also requires exactly one include mask and no exclude
		// masks. Every other case lists everything and filters locally below.
		if (!itsDirectoryRecurse)
		{
			boolean maskCompound = itsExcludeFileMask==null ? true : itsExcludeFileMask.length==0;  
			boolean maskSingle = itsIncludeFileMask==null ? false : itsIncludeFileMask.length==1;   
			if (maskCompound && maskSingle)
				listFileMask = itsIncludeFileMask[0];
		}
		
		Map<String, FtpFileInfo> dirListing = 
			conn.listFiles(dir, listFileMask); 
		if (dirListing != null) 
		{
			for (FtpFileInfo pollFile : dirListing.values()) 
			{

				// Directories are kept only when recursing. They bypass the mask and size checks.
				if (pollFile.isDirectory())
				{
					if (itsDirectoryRecurse)
						result.put(pollFile.getFilename(), pollFile);
				}
				else
				{
					boolean fileMaskOK = false;
					/* Check for include / exclude mask if supported */
					if (conn.supportsFileMasks())
						fileMaskOK = Util.checkFileMask(pollFile.getFilename(),
								itsIncludeFileMask, itsExcludeFileMask,
								itsFileMaskMode);
					else
						fileMaskOK = true;

					/* Check for minimum file size if supplied */
					boolean fileMinSizeOK = false;
					// A negative minimum disables the check. Otherwise the size must be strictly
					// greater, so a minimum of 0 skips empty files.
					if (itsMinFileSizeBytes < 0)
						fileMinSizeOK = true;
					else if (pollFile.getSize() > itsMinFileSizeBytes)
						fileMinSizeOK = true;
					else
						Util_Logger.debug(logger, "Skipping file " +
								pollFile.getFilename() + ", size = " +
								pollFile.getSize() + " bytes, minimum size > " +
								itsMinFileSizeBytes + " bytes");

					/* Check for maximum file size if supplied */
					boolean fileMaxSizeOK = false;
					// A negative maximum disables the check, and the limit is inclusive. Example:
					// 2048 kB allows up to 2,097,152 bytes. The product is int arithmetic, so the
					// setting must not exceed 2,097,151.
					if (itsMaxFileSizeKB < 0)
						fileMaxSizeOK = true;
					else if (pollFile.getSize() <= itsMaxFileSizeKB*1024)
						fileMaxSizeOK = true;
					else
						Util_Logger.debug(logger, "Skipping file " +
								pollFile.getFilename() + ", size = " +
								pollFile.getSize() + " bytes, maximum size <= " +
								itsMaxFileSizeKB + " kB");

					if (fileMaskOK && fileMinSizeOK )
					{
						if (fileMaxSizeOK)
							result.put(pollFile.getFilename(), pollFile);
					}
				}
			}

		}
		
		return result;
	}

	/**
	 * Returns a list of files on the input source directory that are ready for
	 * processing
	 * 
	 * @param conn
	 *            - Connection to the source
	 * @param baseDirectory
	 *            - Base directory being polled
	 * @param dir
	 *            - Directory to be listed
	 */
	protected List<FtpFileInfo> pollSource(pdrConnectionInt conn, String baseDirectory,
			String dir) throws Exception {

		List<FtpFileInfo> result = new ArrayList<FtpFileInfo>(pollSourceMap(conn, dir).values());
		
		/* Sort list if required */
		FtpFileComparatorInt comparator = FtpFileComparatorManager
				.getComparator(getProcessOrder());
		// When the order needs timestamps and the source cannot supply them, the list is left
		// unsorted, in the map's iteration order.
		if (comparator.requiresTimestamp()) {
			if (conn.supportsFileTimestamps())
				Collections.sort(result, comparator);
			else
				Util_Logger
						.warning(
								logger,
								"Sort order of " + getProcessOrder()
										+ " not supported in source "
										+ conn.getDataSourceId());
		} else
			Collections.sort(result, comparator);

		return result;
	}
	
	/**
	 * Handles success actions on file processing.
	 * 
	 * @param processFile file involved in operation
	 */
	protected void fileProcessSuccess(FtpFileInfo processFile)
	{
		// Listener errors are logged and swallowed so that they never undo or fail a completed
		// file.
		if (itsActivityMonitor)
			itsParent.updateLastBusyTime(getDataSourceId());
		itsLastProcessTime = new Date();
		if (itsFileEventHandler!=null)
		{
			try
			{
				itsFileEventHandler.fileProcess(processFile.getFilename());
			}
			catch (Exception e)
			{
				Util_Logger.errorNoRaise(logger, "Error calling batcher event handler: "
						+ e.getMessage(), e);
			}
		}
	}
	
	/**
	 * Handles completion actions on file processing to a destination
	 * 
	 * @param sourceFilename - name of source file 
	 * @param destDir - destination directory file has been delivered to
	 */
	private void fileProcessTargetSuccess(String sourceFilename, String destDir)
	{
		if (itsFileEventHandler!=null)
		{
			try
			{
				itsFileEventHandler.fileProcessToTarget(sourceFilename, destDir);
			}
			catch (Exception e)
			{
				Util_Logger.errorNoRaise(logger, "Error calling batcher targetted event handler: "
						+ e.getMessage(), e);
			}
		}
	}
	
	/**
	 * Handles action for one directory 
	 * 
	 * @param srcConn source data connection
	 * @param baseDirectory base directory to be polled
	 * @param dir directory for current instance
	 * @param singleFile file entry for current file instance
	 * @param destDirs list of destination directories as Strings
	 * @throws ApplicationException
	 */
	private void processSingleDirectory(
			pdrConnectionInt srcConn,
			String baseDirectory,
			String dir,
			FtpFileInfo singleFile, List<String> destDirs) throws ApplicationException {
		
		// Subdirectories are entered only when recursing. The source path is always joined with
		// "/". Destinations get the subdirectory name appended only when itsSubDirListDest is set;
		// otherwise files land flat in the same destinations.
		if (singleFile.isDirectory() && (getDirectoryRecurse()))
		{
			List<String> deepPath = new ArrayList<String>();
			String basePath = dir+"/" + singleFile.getFilename();
			String subDir = null;
			for(String destDir : destDirs)
			{
				subDir = destDir;
				if (itsSubDirListDest)
					subDir+="/" + singleFile.getFilename();
				deepPath.add(subDir);
			}

			pollAndProcessDirectory(baseDirectory, basePath, deepPath, srcConn);
		}		
	}

	/**
	 * Handles actions for one file and all derived file references 
	 * 
	 * @param srcConn source data connection
	 * @param baseDirectory base directory to be polled
	 * @param dir directory for current instance
	 * @param singleFile file entry for current file instance
	 * @param destConn destination data connection
	 * @param destDirs list of destination directories as Strings
	 * @param destDirListings listings of the destination directories
	 * @throws ApplicationException
	 */
	private void processSingleFile(
			pdrConnectionInt srcConn,
			String baseDirectory,
			String dir,
			FtpFileInfo singleFile,
			pdrConnectionInt destConn,
			List<String> destDirs,
			List<Map<String, FtpFileInfo>> destDirListings
			) throws ApplicationException {
		
		FtpFileInfo downloadFile = null;
		List<FtpFileInfo> translatedFiles = null;
		pdrLockManager lman = pdrLockManager.getInstance();
		try {
		// Only one thread may work on a given file name at a time. If another thread already holds
		// the task, the file is skipped without pausing, and a later poll picks it up again.
		if (lman.addTask(singleFile.getName())) {
			/* File must be locked to prevent contention with source upload */
			pdrFileLockInt fli = null;
			try {
				// The listing may be out of date by the time this entry is reached, because
				// another agent may already have moved or deleted the file. The existence check
				// avoids locking or fetching a file that is gone.
				if (srcConn.exists(singleFile)) {
					/* Lock file */
					fli = srcConn.lockFile(singleFile);
					// An invalid lock means the file is still held elsewhere, for example while it
					// is being uploaded. The file is left untouched for a later poll.
					if (fli.isValid()) {

						Date dateStart = new Date();
						int destIndex = 0;
						boolean isProcessOK = false;
						
						for(String destDir : destDirs)
						{
							Map<String, FtpFileInfo> destDirListing = null;
							
							// destDirListings is filled in the same order as destDirs, and only
							// when the subclass asks for listings. Otherwise it is empty and must
							// not be indexed.
							if (requiresDestinationDirectoryListing())
								destDirListing = destDirListings.get(destIndex);

							if (processFileCheck(singleFile, destDirListing))
							{
								/* Download file from source if necessary */
								if (downloadSourceFile())
								{
									// The download is made at most once per source file and reused
									// for every destination. A null result leaves the file
									// unprocessed for each destination.
									if (downloadFile == null)
										downloadFile = getSourceFile(srcConn, dir, singleFile);									
								}
								else
									downloadFile = singleFile;
								
								if(downloadFile!=null)
								{
									/* Perform operation transform on source */
									if(translatedFiles==null)
										translatedFiles = transformSourceFile(downloadFile);
									
									/* Process download / file operation */
									boolean isLastDest = (destIndex==destDirs.size()-1);

									boolean isActionOK = false;
									// If the transform returned null, no destination can succeed
									// for this file. The && stops calling processSingleFileAction
									// for this destination after the first translated file that
									// fails.
									if(translatedFiles!=null)
									{
										isActionOK = true;
										for (FtpFileInfo translatedFile : translatedFiles)
											isActionOK = isActionOK && processSingleFileAction(
												translatedFile, destConn, destDir, destDirListing, isLastDest);
									}
									if (isActionOK)
									{
										/* Report destination process */
										fileProcessTargetSuccess(downloadFile.getFilename(), destDir);
										// The file counts as processed if any one destination
										// succeeded. Archiving or deleting the source then goes
										// ahead even when other destinations failed.
										isProcessOK = true;
									}
								}
							}
							destIndex++;
						}
						/* Ensure temporary download file is removed */
						FileUtilities.deleteFile(getHoldingDir() + "/" +
								singleFile.getFilename());
						
						if (isProcessOK)
						{
							/* Update basic process statistics */
							itsTotalFilesProcessed++;
							// Source totals use the size from the listing, while destination
							// totals use the size of downloadFile. Example: a 2048-byte file adds
							// 2.0 kB.
							double fileTotalKiloBytesTransferred = (double) singleFile
									.getSize() / 1024L;
							itsSourceTotalKiloBytesTransferred += fileTotalKiloBytesTransferred;
							fileTotalKiloBytesTransferred = (double) downloadFile
									.getSize() / 1024L;
							itsDestinationTotalKiloBytesTransferred += fileTotalKiloBytesTransferred;
							
							// A configured archive directory takes precedence over
							// removeSourceFileAfterProcessing, so the source file is moved rather
							// than deleted.
							if (!Util.isBlank(itsSourceArchiveDir)) {
								// Archive files optionally in processed
								// sub-directory
								try {
									String archiveDir = itsSourceArchiveDir;
									// The archive path mirrors the subdirectory under the base
									// directory. Example: base "/in", dir "/in/a/b" and archive
									// "/arch" give "/arch/a/b". The path is created only when
									// recursing, because only then can it be deeper than the
									// archive root.
									if (dir.length() > baseDirectory.length())
										archiveDir += dir.substring(baseDirectory.length());

									if (itsDirectoryRecurse)
										srcConn.makeDir(archiveDir);
									
									// Any earlier archived copy with the same name is deleted
									// first, so that the rename does not collide with it.
									if(srcConn.exists(archiveDir, singleFile.getFilename()))
										srcConn.deleteFile(archiveDir, singleFile.getFilename());
									
									srcConn.renameFile(dir,
											singleFile.getFilename(),
											archiveDir, singleFile.getFilename());
								} catch (FtpException fex) {
									/*
									 * Error codes 550 indicates there is contention between two agents
									 * attempting to archive the same file in parallel
									 */
									if (fex.getReplyCode() == 550)
										Util_Logger
												.debug(logger,
														"Detected FTP get file contention error: "
																+ fex.getReplyCode()
																+ ", "
																+ fex.getMessage()
																+ " in thread "
																+ getId());
									else
										Util_Logger
												.warning(
														logger,
														"Detected problem with archive of "
																+ singleFile.getFilename()
																+ " in thread ID "
																+ getId() + ": "
																+ fex.getMessage(),
														fex);
								} catch (Exception fex) {
									Util_Logger.warning(logger,
											"Detected problem with archive of "
													+ singleFile.getFilename()
													+ " in thread ID " + getId()
													+ ": " + fex.getMessage(),
											fex);
								}

							} else if (removeSourceFileAfterProcessing()) {
								/* The source file is deleted - file move */

								if (srcConn.logOperations())
									Util_Logger.info(logger, "Now deleting "
											+ singleFile.getFilename()
											+ " in thread " + getId());

								try {
									srcConn.deleteFile(dir,
											singleFile.getFilename());
								} catch (FtpException fex) {
									/*
									 * Error codes 550 indicates there is contention between two agents
									 * attempting to delete the same file in parallel
									 */
									if (fex.getReplyCode() == 550)
										Util_Logger
												.debug(logger,
														"Detected FTP get file contention error: "
																+ fex.getReplyCode()
																+ ", "
																+ fex.getMessage()
																+ " in thread "
																+ getId());
									else
										Util_Logger
												.warning(
														logger,
														"Detected problem with delete of "
																+ singleFile.getFilename()
																+ " in thread ID "
																+ getId() + ": "
																+ fex.getMessage(),
														fex);
								} catch (Exception ex) {
									Util_Logger.warning(logger,
											"Detected problem with delete of "
													+ singleFile.getFilename()
													+ " in thread ID " + getId()
													+ ": " + ex.getMessage(), ex);
								}
							}

							Date dateEnd = new Date();
							long transferMilliSecs = dateEnd.getTime() - dateStart.getTime();

							Util_Logger.info(logger,
									"Completed processing of " + singleFile.getFilename() +
									" [" + singleFile.getSize() + " bytes" +
									", " + transferMilliSecs + " ms]"
									+ " in thread " + getId());

							fileProcessSuccess(singleFile);
							
							/* Add performance tracking record */													
							pdrPerformanceRec perfrec = new pdrPerformanceRec();
							/* Focus on data source name as main reporting AgentId */
							perfrec.setDataSource(getDataSourceId());
							perfrec.setThreadId(Integer.toString(getId()));
							perfrec.setStartDate(dateStart);
							perfrec.setEndDate(dateEnd);
							/* Source file information */
							if (!Util.isBlank(singleFile.getExtension()))
							{
								// The extension and its dot are stripped before the file id is
								// derived. Example: "A_B.csv" with extension "csv" gives "A_B".
								perfrec.setFilename(singleFile.getFilename().substring(0, singleFile.getFilename().length() - singleFile.getExtension().length() - 1));
								perfrec.setFileExtension(singleFile.getExtension());
							}
							else
								perfrec.setFilename(singleFile.getFilename());
							/* Logical file group id */
							perfrec.setFileId(deriveFileIdFromFilename(perfrec.getFilename()));
							/* Job statistics */
							perfrec.setJobType(itsJobType);
							perfrec.setJobSize(singleFile.getSize());
							perfrec.setJobSizeUnits(pdrPerformanceJobSizeUnits.BYTES);
							// The content creation date is recorded only when the connection
							// reports an exact modified date.
							if(singleFile.getModifiedDateExact())
								perfrec.setContentCreationDate(singleFile.getModifiedDate());
							pdrMonitorManager.getInstance().addRecord(perfrec);
						}

					}
				}
			} catch (Exception ex) {
				/* Unlock file on error */
				srcConn.releaseFileLock(fli);

				// The file lock and the lock manager task are also released in the finally block,
				// so both are freed on every path out of the try block.
				lman.deleteTask(singleFile.getName());
				Util_Logger.error(logger, "Detected error processing file "
						+ singleFile.getFilename() + " in thread ID "
						+ getId(), ex);
			}

			/* Unlock file */
			finally {
				srcConn.releaseFileLock(fli);
				lman.deleteTask(singleFile.getName());
			}

			try {
				
				/*
				 * Pause after each file is processed to prevent CPU/Network
				 * bottleneck
				 */
				Thread.sleep(getPauseInterval());
			} catch (Exception pex) {
			}
		}
			
		} catch (Exception ex) {
			Util_Logger.error(
					logger,
					"Detected problem consuming files from " + dir
							+ " in thread ID " + getId() + ": "
							+ ex.getMessage(), ex);
		}
	}

	/**
	 * Escapes text for use in a single quoted XML attribute
	 * 
	 * @param value text to be escaped
	 * @return escaped text
	 */
	private static String escapeXmlAttribute(String value)
	{
		if (value == null)
			return null;
		// The ampersand is replaced first, so the entities added after it are not escaped again.
		// Double quotes are left as they are, because the value sits in a single-quoted attribute.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;");
	}

	/**
	 * Writes a directory listing file to destination
	 * 
	 * @param destConn
	 * @param destDirs
	 * @throws Exception
	 */
	private void writeDirectoryListingFile(pdrConnectionInt destConn, List<String> destDirs) throws Exception
	{
		if (!Util.isBlank(itsDestinationDirListingFile)) {
			for(String destDir : destDirs)
			{
				Map<String, FtpFileInfo> dirListing = destConn.listFiles(
						destDir, null);
				// Each thread writes its listing in its own subdirectory of the holding directory,
				// so threads using the same listing file name do not overwrite each other.
				File tempDir = new File(getHoldingDir() + "/" + getId() + "/");
				tempDir.mkdirs();
				FileWriter fw = null;
				PrintWriter pw = null;
				try {
					File tempName = new File(tempDir, itsDestinationDirListingFile);
					FileUtilities.deleteFile(tempName);
					fw = new FileWriter(tempName);
					pw = new PrintWriter(fw);
					if (itsDestinationDirListingFile.toLowerCase().endsWith(".xml")) {
						// A new formatter is made per call; SimpleDateFormat instances are not
						// thread-safe to share. The Z pattern writes the offset as, for example,
						// +1000.
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd'T'HH:mm:ssZ");

						pw.print("<FILES modified='");
						pw.print(sdf.format(new Date()));
						pw.println("'>");
						for (FtpFileInfo dirEntry : dirListing.values()) {
							if (!dirEntry.isDirectory()) {
								pw.print("<FILE name='");
								pw.print(escapeXmlAttribute(dirEntry.getFilename()));
								pw.print("' modified='");
								pw.print(sdf.format(dirEntry.getModifiedDate()));
								pw.println("'/>");
								
							}
						}
						pw.println("</FILES>");
					} else {
						for (FtpFileInfo dirEntry : dirListing.values()) {
							if (!dirEntry.isDirectory())
								pw.println(dirEntry.getFilename());
						}
					}
					pw.flush();
					fw.flush();
					// The writers are closed before the upload so the whole listing is on disk
					// when putFile reads it.
					pw.close();
					fw.close();
					destConn.putFile(tempName.getParent(), tempName.getName(),
							destDir, null, true);
				} catch (Exception ex) {
					Util_Logger.errorNoRaise(logger,
							"Detected problem wirting directory listing file for "
									+ destDir + " in thread ID " + getId()
									+ ": " + ex.getMessage(), ex);
				} finally {
					try {
						pw.close();
					} catch (Exception iex) {
					}
					try {
						fw.close();
					} catch (Exception iex) {
					}
				}
			}
		}
	}
	
	/**
	 * Performs a poll of the specified source directory
	 * 
	 * @param baseDirectory
	 *            - Base directory being polled
	 * @param sourceDirectory
	 *            - Source directory to be polled and processed
	 * @param destDirs
	 *            - Destination directories
	 * @param srcConn
	 *            - Connection to the source
	 */
	private void pollAndProcessDirectory(String baseDirectory, String sourceDirectory, List<String> destDirs,
			 pdrConnectionInt srcConn)
			throws ApplicationException {
		boolean hasItems = true;
		try {
			FtpFileInfo singleFile = null;
			pdrConnectionInt destConn = null;
			Util_Logger.debug(logger, "Commencing poll cycle in thread " +
					getId());
			startPollCycleDirectory(sourceDirectory);
			/* Recursive call to process files and sub-directory in list */
			while (hasItems && getIsRunning()) {
				// The loop repeats only when the file limit cut the list short, so the remaining
				// files are handled in further passes within the same cycle.
				hasItems = false;
				List<FtpFileInfo> dirList = pollSource(srcConn, baseDirectory,
						sourceDirectory);
				
				/* Check for directory polling error */
				if (dirList != null) {
					Util_Logger.debug(logger,
							"Processing directory listing in thread " +
									getId());
					
					/* Process entries if any */
					if (dirList.size() > 0) {

						if (logDirectoryEntry())
						{
							logStart(sourceDirectory, destDirs);
						}

						/* Limit processing count of files to a limit if configured */
						int processSize = dirList.size();
						// A limit of 0 or less disables the cap. Example: 120 files with a limit
						// of 50 processes the first 50 of the sorted list, then polls again.
						if (getProcessLimitFiles() > 0
								&& processSize > getProcessLimitFiles())
						{
							processSize = getProcessLimitFiles();
							hasItems = true;
						}

						if (processSize > 0) {
							try {
								Util_Logger.debug(logger, "Waiting for data source connection from pool in thread " +
										getId());
								destConn = getDestinationConnection();
								Util_Logger.debug(logger, "Got data connection from pool in thread " +
										getId());
								srcConn.changeDir(sourceDirectory);
								
								/* Ensure destination directories exist */
								List<String> activeDestDirs = new ArrayList<String>();
								if (destDirs!=null)
								{
									for (String destDir : destDirs) {
										
										boolean destinationDirectoryOK = false;
										// A destination counts as usable only if the connection
										// can change into it. A missing one is created when
										// allowed; otherwise it is dropped from this pass and the
										// others still proceed.
										try {
											destConn.changeDir(destDir);
											destinationDirectoryOK = true;
										} catch (Exception ex) {
											if (itsDirectoryCreate) {
												try {
													destConn.makeDir(destDir);
													destConn.changeDir(destDir);
													destinationDirectoryOK = true;
												} catch (Exception ex2) {
													Util_Logger.warning(
															logger,
															"Error creating destination directory: "
																	+ ex2.getMessage(),
															ex2);
												}
											} else if (itsDirectoryRecurse) {
												Util_Logger.warning(
														logger,
														"Skipping processing of directory "
																+ destDirs + " as not present in destination");
											} else {
												Util_Logger
														.error(logger,
																"Error destination directory "
																		+ destDirs
																		+ " does not exist: "
																		+ ex.getMessage(), ex);
											}
										}
										if (destinationDirectoryOK)
											activeDestDirs.add(destDir);
									}
								}
								
								if (activeDestDirs.size()>0)
								{

									/* Pre-load destination directory listings to optimise processing */
									List<Map<String, FtpFileInfo>> destDirListings = new ArrayList<Map<String,FtpFileInfo>>();
									// Listings are taken once per pass, in the same order as
									// activeDestDirs. They are not refreshed while files are
									// processed in this pass.
									if (requiresDestinationDirectoryListing())
									{
										for (String destDir : activeDestDirs)
										{
											destDirListings.add(destConn.listFiles(destDir, null));
										}
									}

									/* Loop through files processing each */
									for (int i = 0; i < processSize && getIsRunning(); i++) {
										singleFile = dirList.get(i);
										if (!singleFile.isDirectory())
											processSingleFile(srcConn, baseDirectory, sourceDirectory, singleFile, destConn, activeDestDirs, destDirListings);
									}
									
									try {
										/* Write directory listing file on destination if configured */
										writeDirectoryListingFile(destConn, activeDestDirs);
									} catch (Exception ex) {
										Util_Logger.errorNoRaise(
												logger,
												"Detected problem writing directory listing file in thread ID "
														+ getId() + ": " + ex.getMessage(), ex);
									}
									/* Release data destination connection if its not required for next phase */
									freeDestinationConnection(destConn);
									// Clearing the reference keeps the finally block from freeing
									// the same connection twice.
									destConn = null;
	
									// Only subdirectories within the first processSize entries of
									// the sorted list are entered in this pass.
									for (int i = 0; i < processSize && getIsRunning(); i++) {
										singleFile = dirList.get(i);
										if (singleFile.isDirectory())
											processSingleDirectory(srcConn,
													baseDirectory, 
													sourceDirectory,
													singleFile,
													activeDestDirs);
									}
								}

							} catch (Exception ex) {
								try {
									destConn.disconnect();
								} catch (Exception dcex) {

								}
								Util_Logger.error(
										logger,
										"Detected problem processing files from "
												+ sourceDirectory
												+ " in thread ID " + getId()
												+ ": " + ex.getMessage(), ex);
							} finally {
								freeDestinationConnection(destConn);
							}
						}
					}
				} else {
					// A null listing is treated as a failure to reach the source, not as an empty
					// directory.
					Util_Logger.error(logger,
							"Detected network problem accessing " + sourceDirectory +
							" in thread ID " + getId(), null);
				}
			}
			// Leftover items remain here only when a stop request ended the loop before the rest
			// were polled.
			if (hasItems) {
				Util_Logger.info(logger,
						"Reached file process limit of "
								+ getProcessLimitFiles()
								+ " files in thread " + getId()
								+ ", repolling source directory");
			} else
				Util_Logger.debug(logger,
						"Successfully completed file process in thread ID " +
								getId());
		} catch (Exception ex) {
			Util_Logger.error(
					logger,
					"Detected problem processing files from "
							+ sourceDirectory + " in thread ID " + getId()
							+ ": " + ex.getMessage(), ex);
		}
	}
	
	/**
	 * Returns data soource id for handler
	 * 
	 * @return data source id
	 */
	protected String getDataSourceId()
	{
		return itsDataSourceId;
	}
	
	/**
	 * Returns data connection to be used for reads for the current handler
	 * instance
	 */
	protected pdrConnectionInt getSourceConnection()
	{
		pdrConnectionInt conn = itsDataSource.getConnection(itsDataSourceId);
		/* Setup bandwidth throttling if any */
		if (getTrottleBytesPerSecond() > 0)
			conn.setBandwidthThrottle(getTrottleBytesPerSecond());
		if (itsTransferBufferSize>0)
			conn.setTransferBufferSize(itsTransferBufferSize);
		return conn;
	}

	/**
	 * Releases source data connection
	 */
	protected void freeSourceConnection(pdrConnectionInt conn) {
		if (conn != null)
			itsDataSource.freeConnection(conn);
	}
	
	/**
	 * Returns data connection to be used for writes for the current handler
	 * instance
	 */
	protected pdrConnectionInt getDestinationConnection()
	{
		pdrConnectionInt conn = itsDataDestination.getConnection(itsDataDestinationId);
		/* Setup bandwidth throttling if any */
		if (getTrottleBytesPerSecond() > 0)
			conn.setBandwidthThrottle(getTrottleBytesPerSecond());
		if (itsTransferBufferSize>0)
			conn.setTransferBufferSize(itsTransferBufferSize);
		return conn;
	}

	/**
	 * Releases destination data connection
	 */
	protected void freeDestinationConnection(pdrConnectionInt conn) {
		if (conn != null)
			itsDataDestination.freeConnection(conn);
	}

	/**
	 * Performs a poll of the specified base directory for a given sub
	 * directory (if any)
	 * 
	 * @param baseDirectory
	 *            - Base directory to be polled and processed
	 * @param sourceBaseDirectory
	 *            - Source directory the extended path is added to
	 * @param directoryExtPath
	 *            - Optional sub directory
	 */
	private void pollAndProcessDirectory(String baseDirectory,
			String sourceBaseDirectory, String directoryExtPath) throws ApplicationException {
		pdrConnectionInt sourceConn = null;
		try {
			/* Setup data connection to source data */
			sourceConn = getSourceConnection();
			/*  Process files and directories */
			if (itsSubDirListDest)
				pollAndProcessDirectory(baseDirectory,
						getSourceDir(sourceBaseDirectory, directoryExtPath),
						getDestinationDir(directoryExtPath), sourceConn);
			else
				pollAndProcessDirectory(baseDirectory,
						getSourceDir(sourceBaseDirectory, directoryExtPath),
						getDestinationDir(null), sourceConn);
		}
		catch (Exception ex)
		{
			try
			{
				sourceConn.disconnect();
			}
			catch (Exception dcex){}
			Util_Logger.error(logger, "Detected problem processing files from " +
					getSourceDir(sourceBaseDirectory, directoryExtPath) +
					" in thread ID " + getId() +
					": " + ex.getMessage(), ex);
		}
		finally
		{
			freeSourceConnection(sourceConn);
		}
	}
	
	/**
	 * Main processing cycle executed by the thread.
	 * <p>
	 * This processes each configured source directory and, if configured
	 * (i.e., not null subDirList), each of its sub directories. For each polled
	 * directory the following is carried out:-
	 * <ol>
	 * <li>Poll source to obtain list of files then for each file perform the
	 * following:-
	 * <li>
	 * Check that file is not locked by pre-existing process using file lock</li>
	 * <li>Process file to each destination directory while the file is still locked</li>
	 * <li>Archive or delete the source file if configured</li>
	 * <li>Release file locks</li>
	 * </ol>
	 * </p>
	 */
	public void executeCycle() throws ApplicationException {
		try {
			if (getIsActive()) {
				if (getIsRunning()) {
					// itsIsProcessing brackets each cycle and is cleared in the finally block even
					// on error. getIsShutdown relies on it when not in thread mode.
					itsIsProcessing = true;
					
					/* Loop through source directories */
					String[] sourceDirs = Util.getColumns(itsSourceDir, ',');
					// Several source directories may be configured, separated by commas. Each is
					// polled in turn with the same destinations.
					for (String currentSourceDir : sourceDirs) 
					{
						// When the subclass logs directory entries through logStart, these cycle
						// messages are suppressed to avoid duplicating them.
						if (!logDirectoryEntry())
							Util_Logger.info(logger, "Commencing poll cycle of " + currentSourceDir +
									" in thread " + getId());

						startPollCycle(currentSourceDir);
						/* Extended directories */
						if (itsSubDirList == null) {
							pollAndProcessDirectory(currentSourceDir, currentSourceDir, null);
						} else {
							if (itsSubDirList.size() == 0)
								pollAndProcessDirectory(currentSourceDir, currentSourceDir, null);
							else {
								for (String directoryExtPath : itsSubDirList)
								{
									if (Util.isBlank(directoryExtPath))
										pollAndProcessDirectory(currentSourceDir, currentSourceDir, null);
									else
										pollAndProcessDirectory(currentSourceDir, currentSourceDir, directoryExtPath);
								}
							}
						}
						completePollCycle(currentSourceDir);
						
						if (!logDirectoryEntry())
							Util_Logger.info(logger, "Completed poll cycle of " + currentSourceDir + " in thread " + getId());
					}
					
					updateProcessStats();
				} else 
					Util_Logger.info(logger, "Skipping thread execution as shutdown is in progress");
			}		
		} catch (Exception exc) {
			Util_Logger.error(logger, "Detected file download error: "
					+ exc.getMessage(), exc);
		} finally {
			itsIsProcessing = false;
		}
	}

	/**
	 * Execution cycle for thread. This method is executed by a thread
	 * instance and repeatedly runs {@link #executeCycle()} until the handler
	 * is stopped, waiting the polling interval between cycles, or the fail
	 * wait interval after a failed cycle.
	 */
	public void run() {
		// This is set first so that getIsShutdown follows itsIsReady from here on, rather than
		// itsIsProcessing.
		itsIsRunningInThread = true;
		Util_Logger.info(logger, "Initiated thread " +
				 getId() +
				 " from source directory: " + itsSourceDir+
				 " via " +
				 itsDataSource.getName() +
				 " to destination diectory: " + itsDestinationDir+
				 " via " +
				 itsDataDestination.getName());
		
		 while(getIsRunning()) {

			// Normally the wait is the polling interval. The fail wait interval applies only when
			// executeCycle throws, after this thread's queued locks are cleaned.
			int waitInterval = getPollingInterval();
			try {
				executeCycle();
			}
			catch (Exception fex)
			{
				/* Note, current exception will be logged already */
				/* Cleanup any locks held by thread before sleep */
				pdrLockManager lman = pdrLockManager.getInstance();
				lman.cleanQueue(Thread.currentThread());
				waitInterval = getFailWaitInterval();
			}

			try {
				// The sleep is skipped once stopped, so an exit does not wait a further interval.
				// A stop that arrives during the sleep still waits it out.
				if (getIsRunning())
					Thread.sleep(waitInterval);
			} catch (Exception ex) {}

		}
		Util_Logger.info(logger, "Batcher thread " + getId() + " stopped");
		itsIsReady = false;
	}
	
}
/* EOF */
