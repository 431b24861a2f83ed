package com.enterprisedt.net.ftp.async.internal;

import com.enterprisedt.net.ftp.EventListener;
import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.pro.ProFTPClientInterface;
import com.enterprisedt.util.PathUtils;
import com.enterprisedt.util.debug.Logger;

import java.io.IOException;

/**
 * Simple wrapper for FTPClientInterface that marks the last time it was used
 * and the context the connection was created with.
 * 
 *
 */
public final class FTPConnection
{
	private static Logger logger = Logger.getLogger("FTPConnection");
	
	private SecureConnectionContext context;
	private ProFTPClientInterface client;
	private long lastUsedTime = 0;
	private long lastWokenTime = 0;
	private EventListener listener;
    private int connectionNumber = 0;
    private static int connectionCount = 0;
    private String label;

	/**
	 * Constructor taking initial context
	 * 
	 * @param ftp
	 * @param context
	 */
	public FTPConnection(ProFTPClientInterface ftp, SecureConnectionContext context)
	{
		// The count is static, so numbers rise from 1 across all connections in all pools, not per
		// pool.
		connectionCount++;
		this.connectionNumber = connectionCount;
        label = "FTPConnection #" + connectionNumber;
		this.client = ftp;
		this.context = context;
	}
	
	/**
	 * Gets the context this connection was created with
	 * 
	 * @return
	 */
	public SecureConnectionContext getContext()
	{
		return context;
	}

	public ProFTPClientInterface getClient()
	{
		return client;
	}
	
	public EventListener getListener()
	{
		return listener;
	}

	public void setListener(EventListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Check the connection works, using FTPClientInterface.keepAlive and
	 * is conencted
	 * @return connected
	 */
	public boolean isConnected()
	{
		try
		{
			// Any Throwable from keepAlive or connected() counts as a dead connection, which is
			// quit immediately and reported as false.
			getClient().keepAlive();
			// The woken time is recorded once keepAlive returns, even if connected() then reports
			// false.
			setLastWokenTime(System.currentTimeMillis());
			return getClient().connected();
		}
		catch (Throwable e)
		{
			logger.warn("keepAlive() failed - trashing connection: " + e.getMessage());

			// try to shutdown
			try
			{
				getClient().quitImmediately();
			}
			catch (Exception ee)
			{
				logger.warn("Failed to shutdown connection: " + ee.getMessage());
			}

			return false;
		}
	}
	
	/**
	 * The time this connection was last used
	 * 
	 * @return
	 */
	public long getLastUsedTime()
	{
		return lastUsedTime;
	}
	
	/**
	 * Set the last time this connection was used
	 * 
	 * @param lastUsedTime
	 */
	public void setLastUsedTime(long lastUsedTime)
	{
		this.lastUsedTime = lastUsedTime;
	}
	
	/**
	 * Get the last time this connection was alive
	 * 
	 * @return
	 */
	public long getLastWokenTime()
	{
		return lastWokenTime;
	}
	
	/**
	 * Set the last time this connection was alive
	 * 
	 * @param lastWokenTime
	 */
	public void setLastWokenTime(long lastWokenTime)
	{
		this.lastWokenTime = lastWokenTime;
	}
	
	/**
	 * Changes the directory to remoteDir if different from what is configured
	 * on connection
	 * 
	 * @param remoteDir
	 * @throws IOException
	 * @throws FTPException
	 */
	public void setDirectory(String remoteDir) throws IOException, FTPException
	{
		// A null recorded directory always forces a chdir; an equal one skips the round trip. The
		// context is updated only after chdir succeeds, so a failed chdir leaves the old value.
		if (context.getRemoteDirectory() == null || !context.getRemoteDirectory().equals(remoteDir))
		{
			logger.debug("Changing context dir to " + remoteDir);
			this.client.chdir(remoteDir);
			context.setRemoteDirectory(remoteDir);
		}
	}
		
	/**
	 * If the context changes into the path's directory, changes into it and
	 * returns the file name only; otherwise returns the path unchanged.
	 * @param path
	 * @throws IOException
	 * @throws FTPException
	 */
	public String convertPath(String path) throws IOException, FTPException
	{
		// Unless the context changes into path directories, the path is returned untouched, null
		// included.
		if (!context.changeIntoPathDirectory())
		{
			return path;
		}
		
		if (path == null)
		{
			return null;
		}
		
		String dir = PathUtils.getDirectoryName(path);
		
		// A path with no directory part leaves the current directory as is and returns just the
		// file name.
		if (dir != null)
		{
			// a relative directory is combined with the connection's
			// current remote directory
			if (!dir.startsWith("/"))
			{
				dir = PathUtils.combine(context.getRemoteDirectory(), dir);
			}
			
			setDirectory(dir);
		}
				
		String file = PathUtils.getFileName(path);
		
		logger.debug("Converted " + path + " to " + file);
		return file;
	}

    @Override
    public String toString() {
        return label;
    }
}
