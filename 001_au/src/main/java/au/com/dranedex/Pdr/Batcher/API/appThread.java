package au.com.dranedex.Pdr.Batcher.API;

/**
 * A web API class for showing batcher thread information
 */

class appThread {
	public int Id;
	public String Name;
	public String Description;
	/**
	 * Taken from the config's SchedulingMode. The control endpoint runs only API-mode threads.
	 */
	public String Mode;
}
