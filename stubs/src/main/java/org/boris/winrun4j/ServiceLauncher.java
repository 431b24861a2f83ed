package org.boris.winrun4j;

import java.util.concurrent.CountDownLatch;

/**
 * Stand-in for the WinRun4J service launcher (WinRun4J.exe with service.class in its ini): creates the service class
 * named first on the command line, runs its serviceMain with the other arguments and sends it the stop request on
 * Ctrl-C (JVM shutdown) or at the end of standard input. An exit called by serviceMain ends the process at once.
 */
public class ServiceLauncher
{
	private static volatile boolean itsStopping = false;

	public static void main(String[] args) throws Exception
	{
		AbstractService service = (AbstractService) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		CountDownLatch ended = new CountDownLatch(1);
		Thread serviceThread = Thread.currentThread();
		Runtime.getRuntime().addShutdownHook(new Thread(() ->
		{
			itsStopping = true;
			stop(service);
			// an exit called by serviceMain itself (an aborted start) ends the process with its code
			if (!exiting(serviceThread))
				try { ended.await(); } catch (InterruptedException e) { }
		}));
		Thread input = new Thread(() ->
		{
			try
			{
				byte[] buffer = new byte[256];
				while (System.in.read(buffer) != -1) { }
			}
			catch (Exception e) { }
			stop(service);
		}, "service_stdin");
		input.setDaemon(true);
		input.start();
		String[] serviceArgs = new String[args.length - 1];
		System.arraycopy(args, 1, serviceArgs, 0, serviceArgs.length);
		int result = 1;
		try
		{
			result = service.serviceMain(serviceArgs);
		}
		catch (ServiceException e)
		{
			e.printStackTrace();
		}
		ended.countDown();
		if (!itsStopping)
			System.exit(result);
	}

	private static boolean exiting(Thread thread)
	{
		for (StackTraceElement frame : thread.getStackTrace())
			if (frame.getClassName().equals("java.lang.Shutdown"))
				return true;
		return false;
	}

	private static void stop(AbstractService service)
	{
		try
		{
			service.serviceRequest(AbstractService.SERVICE_CONTROL_STOP);
		}
		catch (ServiceException e)
		{
			e.printStackTrace();
		}
	}
}
