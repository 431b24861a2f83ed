package org.boris.winrun4j;

/**
 * Stand-in for WinRun4J's org.boris.winrun4j.AbstractService (base class of a Windows service run by the WinRun4J
 * launcher, which no registry serves): serviceMain runs until a stop request sets the shutdown flag.
 */
public abstract class AbstractService
{
	/** Windows service control code of a stop request */
	public static final int SERVICE_CONTROL_STOP = 1;

	protected volatile boolean shutdown = false;

	public abstract int serviceMain(String[] args) throws ServiceException;

	public int serviceRequest(int control) throws ServiceException
	{
		if (control == SERVICE_CONTROL_STOP)
			shutdown = true;
		return 0;
	}
}
