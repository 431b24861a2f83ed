/*
 * Checks FTP settings entered in the installer by connecting, logging in, changing to the given
 * directory and quitting. Any failing step throws; run logs the exception and turns it into an
 * emitted error and a false result.
 */
package au.com.dorrodor.izpack.install;

import com.enterprisedt.net.ftp.FTPClient;
import com.izforge.izpack.panels.process.AbstractUIProcessHandler;

public class testFtpConnection
{
	private boolean doCheck(String ftpServer, String ftpUser, String ftpPassword, String ftpDirectory, int ftpPort) throws Exception
	{
		int i             = 0;
		FTPClient ftp     = null;
		try
		{
			ftp = new FTPClient();
			ftp.setRemoteHost(ftpServer);
			ftp.setRemotePort(ftpPort);
			ftp.connect();
			ftp.login(ftpUser,ftpPassword);
			ftp.chdir(ftpDirectory);
			ftp.quit();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// Quit is attempted in its own try, so the original exception is the one propagated.
			try{ftp.quit();} catch(Exception ex){}
			throw e;
		}
		return true;
	}
	public boolean run(AbstractUIProcessHandler handler, String[] params)
	{
		boolean success = false;
		try
		{
			// The parameters are server, user, password, directory and an optional port, which
			// defaults to 21.
			success = doCheck(params[0],params[1],params[2],params[3],params.length > 4 ? Integer.parseInt(params[4]) : 21);
			if(success) 
			{
				handler.logOutput("Confirmed FTP connection", false);
			}
		}
		catch(Exception e)
		{ handler.logOutput("Error checking FTP connection: " + e.getMessage(), true); }
		if(!success)
		{ handler.emitError("FTP server connection error", "Unable to connect FTP server, please check credentials"); }
		return success;
	}
}
