package org.boris.winrun4j;

/**
 * Stand-in for WinRun4J's org.boris.winrun4j.ServiceException: the error a service hands back to the launcher.
 */
public class ServiceException extends Exception
{
	public ServiceException(Throwable cause)
	{
		super(cause);
	}
}
