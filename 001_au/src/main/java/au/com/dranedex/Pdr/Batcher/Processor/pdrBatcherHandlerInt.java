package au.com.dranedex.Pdr.Batcher.Processor;

import au.com.dranedex.Util.ApplicationException;
import au.com.dranedex.Util.threadMonitorStatusItem;

/**
 * Processor interface for pdrBatcher.  This interface is used by the main
 * batcher application and provides standard functionality required to run
 * the scheduling aspects of the batcher.  The processors themselves are 
 * entirely self contained and implement the Runnable interface.
 */
public interface pdrBatcherHandlerInt extends Runnable {
	
	/**
	 * Retrieves the identified assigned to the current thread.  This is
	 * used to ensure that only one instance of the thread can be run.
	 * 
	 * @return
	 */
	public int getId();
	
	/**
	 * Retrieves the thread configuration settings.  This interface
	 * provides access to the configuration which is readonly.
	 * 
	 * @return
	 */
	public pdrBatcherHandlerConfig getConfig();
	
	/**
	 * Retrieves a flag indicating whether the instance has been shutdown.
	 * This is required to ensure the thread loop is stopped.
	 * 
	 * @return
	 */
	public boolean getIsShutdown();
	
	/**
	 * Retrieves the configured operation type for the instance.  This name
	 * is used to inform the factory which class to get.
	 * 
	 * @return
	 */
	public String getOperation();
	
	/**
	 * Retrieves the configured source distribution (if any)
	 * 
	 * @return
	 */
	public String getDelivery();
	
	/**
	 * Retrieves the thread status report.  This is used by the monitor
	 * thread that ensures we don't have hanging threads.
	 * 
	 * @return
	 */
	public threadMonitorStatusItem getStatusReport();
	
	/**
	 * Sets the instance active state.  Used to ensure the thread isn't
	 * run in parallel. 
	 * 
	 * @param active
	 */
	public void setIsActive(boolean active);

	/**
	 * Retrieves instance active status
	 * 
	 * @return
	 */
	public boolean getIsActive();
	
	/**
	 * Checks whether current thread is monitored
	 * 
	 * @return
	 */
	public boolean getActivityMonitor();
	
	/**
	 * Retrieves scheduling settings
	 * 
	 * @return
	 */
	public String getSchedulingMode();
	
	/**
	 * Retrieves cron scheduling settings
	 * 
	 * @return
	 */
	public String getCronJobSchedule();
	
	/**
	 * Retrieves fail wait interval
	 * 
	 * @return
	 */
	public int getFailWaitInterval();
	
	/**
	 * Main thread loop method.  This is invoked by the main thread.  This method
	 * invokes all processing required for each execution loop.
	 * 
	 * @throws ApplicationException
	 */
	public void executeCycle() throws ApplicationException;
	
	/**
	 * Thread execution method called by periodic scheduler.  This method is used
	 * to retrieve the thread configuration ID and run the executeCycle method one
	 * time only.
	 */
	public void run();
	
	/**
	 * This method is used to stop an instance from being run.  Note the thread still 
	 * needs to end before managed shutdown can be complete.
	 */
	public void stop();
}
