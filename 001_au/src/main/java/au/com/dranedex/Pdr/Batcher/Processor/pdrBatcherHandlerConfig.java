package au.com.dranedex.Pdr.Batcher.Processor;

import au.com.dranedex.Pdr.Batcher.Translation.pdrFileTranslationInt;
import au.com.dranedex.Pdr.Batcher.pdrBatcher;
import au.com.dranedex.Pdr.Batcher.pdrFileEventInt;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.List;

/**
 * Batcher source class configuration item.  Fully XML de/serialisable
 */
@XStreamAlias("configuration")
public class pdrBatcherHandlerConfig {
	// identification
	public int    ThreadId;
	public String Name;
	public String Description;
	/**
	 * Overwritten by the factory with the mode name the handler was created under.
	 */
	public String Operation; // CONSUMER
	public String ThreadDelivery; // maps to source distribution.
	
	// source details
	public String DataSource;
	public String DataSourceProtocol;
	// destination details
	public String DataDestination;
	public String DataDestinationProtocol;
	// files to be processed
	public String SourceDir;
	public String DestinationDir;
	public String IncludeFileMask;
	public String ExcludeFileMask;
	public String FileMaskMode;
	// file characteristics for processing
	public int 	  MinFileSizeBytes;
	public int	  MaxFileSizeKB;
	public String HoldingDir;
	// timing
	public int    PollingIntervalMilliSecs;
	public int    PauseIntervalSecs;
	public int    FailWaitIntervalSecs;
	public String SchedulingMode;
	public String CronJobSchedule;
	// environment
	public int	  TimeoutSeconds;
	public int    TrottleBytesPerSecond;
	public int    ProcessLimitFiles;
	public String FileProcessOrder;
	public int    TransferBufferSize;
	
	// parent pdrBatcher
	public transient pdrBatcher Parent;
	
	// allow class specific configuration options
	public boolean ThreadActivityMonitor; // set to false to prevent monitoring of thread heartbeat
	/**
	 * The aseXML handler overwrites this list, SubDirListDest, DirectoryRecurse and
	 * FileTranslator, whatever the XML holds.
	 */
	public List<String> SubDirList; // list of destination subdir to poll source
	public boolean SubDirListDest; // when true, changes source dir to use SubDirList as well as destination
	public boolean DirectoryRecurse; // when true, processes files in directories recursively
	public boolean DirectoryCreate; // when true, creates destination directory for each source directory processed
	public boolean AllowOverwrite; // when true, overwrites destination copy with source copy
	
	// special use, only used by specific classes that may require them
	public String SourceArchiveDir;
	public String DestinationDirListingFile;
	
	public List<pdrFileTranslationInt> FileTranslator; // object translator for pdr
	public pdrFileEventInt             FileEventHandler; // handler for file events
	public boolean 						CheckFileIntegrity; // check integrity of files before moving them
	
	// only used by purge classes
	public String					   JobType; // type of purge job
	public int						   RetentionTimeMins; // retention time (for period based purges)
	
}
