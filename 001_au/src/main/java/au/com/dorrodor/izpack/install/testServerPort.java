/*
 * Checks that a local TCP port is free by briefly binding a server socket on it, and reports the
 * outcome to the installer handler.
 */
package au.com.dorrodor.izpack.install;

import com.izforge.izpack.panels.process.AbstractUIProcessHandler;

import java.io.IOException;
import java.net.ServerSocket;

public class testServerPort
{
	private boolean checkPortIsAvailable(int port) throws Exception
	{
		boolean available = false;
		// Binding succeeds only when nothing else holds the port, and the socket is closed at
		// once. Any IOException is treated as unavailable.
		try
		{
			(new ServerSocket(port)).close();
			available = true;
		}
		catch(IOException ioe)
		{}
		return available;
	}
	public boolean run(AbstractUIProcessHandler handler, String[] params)
	{
		boolean success = false;
		int port        = 0;
		try
		{
			// A non-numeric argument throws here, leaving port at 0 in the error message.
			port    = Integer.parseInt(params[0]);
			success = checkPortIsAvailable(port);
			if(success) 
			{
				handler.logOutput("Confirmed web server port " + port + " available", false);
			}
		}
		catch(Exception e)
		{ handler.logOutput("Error checking web server port: " + e.getMessage(), true); }
		if(!success)
		{ handler.emitError("Web server port error", "Web server port " + port + " is not available, please choose a different port"); }
		return success;
	}
}
