package au.com.dranedex.Util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;

/**
 * Logging front end for the library and its applications: every message goes to the caller's slf4j logger.
 * error logs and then raises an ApplicationException carrying the message, errorNoRaise only logs.
 * Warnings and errors are also passed on to the registered log listeners.
 */
public final class Util_Logger
{
	private static final List<LogListenerInt> itsListeners = new CopyOnWriteArrayList<LogListenerInt>();

	private Util_Logger()
	{
	}

	/**
	 * Registers a listener told of every warning and error message
	 *
	 * @param listener the log listener
	 */
	public static void addListener(LogListenerInt listener)
	{
		itsListeners.add(listener);
	}

	public static void debug(Logger logger, String message)
	{
		logger.debug(message);
	}

	public static void info(Logger logger, String message)
	{
		logger.info(message);
	}

	public static void warning(Logger logger, String message)
	{
		warning(logger, message, null);
	}

	public static void warning(Logger logger, String message, Throwable t)
	{
		logger.warn(message, t);
		for (LogListenerInt listener : itsListeners)
			listener.warning(message);
	}

	public static void errorNoRaise(Logger logger, String message)
	{
		errorNoRaise(logger, message, null);
	}

	public static void errorNoRaise(Logger logger, String message, Throwable t)
	{
		logger.error(message, t);
		for (LogListenerInt listener : itsListeners)
			listener.error(message);
	}

	/**
	 * Logs an error and raises it
	 *
	 * @param logger caller's logger
	 * @param message error message
	 * @throws ApplicationException always, with the message
	 */
	public static void error(Logger logger, String message) throws ApplicationException
	{
		error(logger, message, null);
	}

	/**
	 * Logs an error with its cause and raises it
	 *
	 * @param logger caller's logger
	 * @param message error message
	 * @param t cause, may be null
	 * @throws ApplicationException always, with the message
	 */
	public static void error(Logger logger, String message, Throwable t) throws ApplicationException
	{
		errorNoRaise(logger, message, t);
		ApplicationException ae = new ApplicationException(message);
		if (t != null)
			ae.initCause(t);
		throw ae;
	}
}
