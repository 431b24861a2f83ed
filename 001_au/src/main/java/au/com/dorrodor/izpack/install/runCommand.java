/*
 * Runs one or more shell commands for the installer. The parameters give a Windows flag, an
 * optional log file path and the command pieces, which are joined into one command line and run
 * through cmd or bash. Combined output is streamed to the handler and appended to the log file. A
 * non-zero exit or any exception is reported through handler.emitError, and the method returns
 * true only when the process exits with 0.
 */
package au.com.dorrodor.izpack.install;

import com.izforge.izpack.panels.process.AbstractUIProcessHandler;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.Scanner;

public class runCommand
{
	public boolean run(AbstractUIProcessHandler handler, String[] params)
	{
		boolean success        = false;
		BufferedWriter writer  = null;
		StringBuffer    command= new StringBuffer("");
		String logFile         = null;
		try
		{
			// Only "Y", in any case, selects Windows; anything else runs under bash.
			boolean isWindows = params[0].equalsIgnoreCase("Y");
			logFile = params[1];
			if(logFile != null && logFile.length() > 0)
			{ writer = new BufferedWriter(new FileWriter(logFile,true)); }
			for(int i=2;i < params.length;i++)
			{
				// Pieces from index 2 on are joined with " & " on Windows or " ; " otherwise, so
				// later pieces run even when earlier ones fail. For example, Y, log, "a", "b" runs
				// "a & b".
				if(i > 2)
				{
					if(isWindows)
					{ command.append(" & "); }
					else
					{ command.append(" ; "); }
				}
				command.append(params[i]);
			}
			handler.logOutput("Running OS command " + command.toString(), false);
			ProcessBuilder pb  = new ProcessBuilder("/bin/bash", "-c", command.toString());
			if(isWindows)
			{ pb = new ProcessBuilder("cmd", "/c", command.toString()); }
			else
			{ pb = new ProcessBuilder("/bin/bash", "-c", command.toString()); }
			// Merging stderr into stdout lets one reader drain all output, so the child cannot
			// stall on a full error pipe.
			pb.redirectErrorStream(true);

			Process process = pb.start();
			Scanner out     = new Scanner(process.getInputStream());
			String line     = "";
			while(out.hasNextLine())
			{
				line = out.nextLine();
				if(writer != null)
				{
					writer.write(line);
					writer.write("\n");
				}
				handler.logOutput(line, false);
			}

			// exitValue is read only after waitFor, because it throws while the process is still
			// running.
			process.waitFor();
			success                = (process.exitValue() == 0);
			if(writer != null) { writer.flush(); }
		}
		catch(Exception e)
		{ handler.logOutput("Error running OS command " + command.toString() + ": " + e.getMessage(), true); }
		finally
		{ try{writer.close();}catch(Exception ex){} }
		if(!success)
		{
			// The error points at the log file when a path was given; otherwise it names the
			// command itself.
			if(logFile != null)
			{ handler.emitError("Operating system command error", "Error running OS command, please check log file " + logFile); }
			else
			{ handler.emitError("Operating system command error", "Error running OS command " + command.toString() + ", please check command details"); }
		}
		return success;
	}
}
