package com.enterprisedt.net.ftp.async.internal;

import com.enterprisedt.net.ftp.EventListener;
import com.enterprisedt.net.ftp.FTPClient;
import com.enterprisedt.net.ftp.FTPClientFactory;
import com.enterprisedt.net.ftp.FTPClientInterface;
import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.FileStatistics;
import com.enterprisedt.net.ftp.internal.EventAggregator;
import com.enterprisedt.net.ftp.pro.ProFTPClientInterface;
import com.enterprisedt.util.debug.Logger;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Pool of FTPConnections.  The initial context is cloned for each new connection.
 * 
 */
public class FTPConnectionPool
{
	private static Logger logger = Logger.getLogger("FTPConnectionPool");
	/**
	 * Static, so client ids keep rising across every pool rather than restarting at 1 per pool.
	 */
	protected static int id = 0;
	protected SecureConnectionContext initialContext;
	/**
	 * A connection is in at most one of these two vectors; their sum is the current pool size.
	 */
	protected Vector freeConnections = new Vector();
	protected Vector busyConnections = new Vector();
	protected FileStatistics stats = new FileStatistics();
	protected EventListener listener;
	protected int initialPoolSize = 1;
	protected int maxPoolSize = 3;
    private int createdCount = 0;
    private int clearedCount = 0;
	private boolean shutDown;

	/**
	 * Constructor
	 * 
	 * @param initialContext
	 */
	public FTPConnectionPool(SecureConnectionContext initialContext)
	{
		// Defaults: one initial connection and at most three.
		this(initialContext, 1, 3);
	}
	
	/**
	 * Constructor taking the initial connection context as well as the initial and max pool size
	 * @param initialContext
	 */
	public FTPConnectionPool(SecureConnectionContext initialContext, int initialPoolSize, int maxPoolSize)
	{
		// The sizes are stored as given, without checks.
		this.initialContext = initialContext;
		this.maxPoolSize = maxPoolSize;
		this.initialPoolSize = initialPoolSize;
	}
	
	/**
	 * Get the current event listener to attach to all connections, can be null
	 * 
	 * @return
	 */
	public synchronized EventListener getListener()
	{
		return listener;
	}
	
	/**
	 * Set the event listener to be attached to all connections in the pool,
	 * applied to free connections immediately, also any busy connections that
	 * get freed.
	 * 
	 * @param listener
	 */
	public synchronized void setListener(EventListener listener)
	{
		this.listener = listener;
		Enumeration e = freeConnections.elements();
		
		while (e.hasMoreElements())
		{
			attachListener((FTPConnection)e.nextElement(), listener);
		}
	}
	
	private void attachListener(FTPConnection conn, EventListener listener)
	{
		conn.setListener(listener);
		FTPClientInterface ftp = conn.getClient();
		// The message listener is only installed on FTPClient instances; other clients get the
		// listener on the connection only.
		EventAggregator ea = new EventAggregator(listener);
		ea.setConnId(ftp.getId());
		
		if (ftp instanceof FTPClient)
		{
			((FTPClient)ftp).setMessageListener(ea);
		}
	}
	
	/**
	 * Assign a new initial context for this pool
	 * @param context
	 */
	public synchronized void setConnectionContext(SecureConnectionContext context)
	{
		this.initialContext = context;
	}
	
	/**
	 * Creates and adds a new connection to the pool.
	 * Each connection is assigned an ID and maintains a reference to the
	 * context in which it was created.  The FileStatistics is also applied to 
	 * each
	 * @return
	 * @throws FTPException 
	 * @throws IOException 
	 */
	public synchronized FTPConnection createConnection() throws FTPException, IOException
	{
		ProFTPClientInterface pftpci = createClientInstance();
		stats.addClient(pftpci);

		SecureConnectionContext context = null;
		
		// Each connection gets its own clone, so directory changes on one connection never touch
		// the others or the pool's context.
		synchronized (initialContext)
		{
			context = (SecureConnectionContext)initialContext.clone();
		}
		
		FTPConnection conn = new FTPConnection(pftpci, context);
		id++;
        createdCount++;
		pftpci.setId(Integer.toString(id));
		
		if (listener != null)
		{
			attachListener(conn, listener);
		}
		
        logger.debug("Created connection #" + pftpci.getId() + " " + getStatusString());
        
		// A new connection starts busy; the caller must hand it back with freeConnection or
		// clearConnection.
		busyConnections.addElement(conn);
		return conn;
	}

	protected synchronized ProFTPClientInterface createClientInstance() throws FTPException
	{
		// create the connection
		ProFTPClientInterface pftpci = FTPClientFactory.createClient(initialContext.getProtocol(), 
				initialContext.isServerValidationEnabled());
		return pftpci;
	}
	
	
	/**
	 * The FileStatistics reference that this pool applies to each new connection 
	 * 
	 * @return
	 */
	public FileStatistics getStatistics()
	{
		return stats;
	}
	
	/**
	 * The last used time of the connection that was last used.
	 * This can be compared to the time now to work out if any connections
	 * have been in disuse for too long.
	 * 
	 * @return
	 */
	public synchronized long getLastUsedTime()
	{
		// Any busy connection counts as in use right now. With no connections at all this returns
		// 0.
		if (busyConnections.size() > 0)
		{
			return System.currentTimeMillis();
		}
		
            long lastTime = 0;
		for (int i = 0; i < freeConnections.size(); i++)
		{
			FTPConnection conn = (FTPConnection)freeConnections.elementAt(i);
			if (conn.getLastUsedTime() > lastTime)
			{
				lastTime = conn.getLastUsedTime();
			}
		}
		return lastTime;
	}
	
	/**
	 * Gets a connection from the pool. Returns null if there is no free
	 * connection but the pool may grow, in which case the caller should
	 * create a new connection.
	 *  
	 * @return
	 * @throws ConnectionException
	 */
	public synchronized FTPConnection getConnection() throws ConnectionException
	{
		if (shutDown)
		{
			String msg = "FTPConnectionPool has shut down - cannot obtain connection";
			logger.error(msg);
			throw new ConnectionException(msg);
		}
		
		// no free connections and we are not over max - the caller creates one
		if (freeConnections.isEmpty() && getCurrentPoolSize() < maxPoolSize)
		{
			logger.debug("No free connections - create a new connection " + getStatusString());
			return null;
		}
		
		// wait for a connection to become available
		long startTime = System.currentTimeMillis();
		while (true && !shutDown)
		{
			try
			{
				logger.debug("Waiting for a free connection ...");
				// Waiting releases the monitor so freeConnection and disconnect can run; their
				// notifyAll ends the wait early, otherwise it polls every 10 ms.
				wait(10);
				
				if (freeConnections.isEmpty())
				{
					// check for timeout
					if ((System.currentTimeMillis() - startTime) > initialContext.getTimeout())
					{
						String msg = "Failed to obtain free connection - timed out";
						logger.error(msg);
						throw new ConnectionException(msg);
					}
				}
				else
				{
					logger.debug("Connection now free!");
					break;
				}
			}
			catch (InterruptedException e)
			{
				String msg = "Interrupted while waiting for a free connection";
				logger.error(msg, e);
				throw new ConnectionException(msg);
			}
		}
		// The loop also ends on shutdown, so this check keeps the code from taking an element off
		// an empty vector.
		if (shutDown)
		{
			String msg = "FTPConnectionPool has shut down - cannot obtain connection";
			logger.error(msg);
			throw new ConnectionException(msg);
		}
		// take first free connection
		FTPConnection conn = (FTPConnection)freeConnections.elementAt(0);
		freeConnections.removeElementAt(0);
		busyConnections.addElement(conn);
		logger.debug("Grabbed connection: " + conn.toString() + " " + getStatusString());
		return conn;
	}
	
	/**
	 * Attempts to grab a free connection, will return null if no free connection
	 * available
	 * 
	 * @return
	 * @throws ConnectionException 
	 */
	public synchronized FTPConnection getFreeConnection() throws ConnectionException
	{
		if (shutDown)
		{
			String msg = "FTPConnectionPool has shut down - cannot obtain connection";
			logger.error(msg);
			throw new ConnectionException(msg);
		}
		
		if (!freeConnections.isEmpty())
		{
			FTPConnection conn = (FTPConnection)freeConnections.elementAt(0);
			freeConnections.removeElementAt(0);
			busyConnections.addElement(conn);
			logger.debug("Got free connection " + getStatusString());
			return conn;
		}
		return null;
	}
	
	/**
	 * Method that allows the caller to grab all current free connections.
	 * 
	 * @return
	 */
	public synchronized FTPConnection[] getAllFreeConnections()
	{
		// Every free connection becomes busy and must be freed or cleared by the caller; with none
		// free an empty array is returned.
		busyConnections.addAll(freeConnections);
		FTPConnection[] allConnections = 
			(FTPConnection[])freeConnections.toArray(new FTPConnection[freeConnections.size()]);
		freeConnections.clear();
		logger.debug("All free connections grabbed " + getStatusString());
		return allConnections;
	}
	
	/**
	 * Clears a connection from the pool
	 * @param conn
	 */
	public synchronized void clearConnection(FTPConnection conn)
	{
		// Removing from both vectors lets this work whether the connection was busy or free.
		// Waiters are not notified here.
		busyConnections.removeElement(conn);
		freeConnections.removeElement(conn);
		stats.removeClient(conn.getClient());
        clearedCount++;
        if (conn.getClient().connected()) {
            try {
                conn.getClient().quitImmediately();
            } catch (Exception e) {
                logger.warn("Failed to shutdown connection", e);
            }
        }
        logger.debug("Cleared connection " + conn.toString() + " " + getStatusString());
	}
	
	/**
	 * Marks a connection as "alive", that is, the time is updated as if
	 * the connection was just in use.
	 * @param conn
	 */
	public void markConnectionAsFresh(FTPConnection conn)
	{
		// Not synchronized: it only touches the connection, not the pool's vectors.
		conn.setLastUsedTime(System.currentTimeMillis());
	}
	
	/**
	 * Frees a connection back to the pool.
	 *  
	 * @param conn
	 */
	public synchronized void freeConnection(FTPConnection conn)
	{
		busyConnections.removeElement(conn);
		
		// After shutdown a freed connection is closed instead of returned: a clean quit first,
		// then quitImmediately if that fails.
		if (shutDown)
		{
			try
			{
				conn.getClient().quit();
			}
			catch (Exception e)
			{
				logger.warn("Failed to cleanly close connection " + conn.toString(), e);
				try
				{
					conn.getClient().quitImmediately();
				}
				catch (Exception e2)
				{
					// ignored
				}
			}			
		}
		else
		{
			freeConnections.addElement(conn);
			
			// lazily set up the listener on this connection if it is still null
			if (listener != null && conn.getListener() == null)
			{
				attachListener(conn, listener);
			}
		}
				
		// Once the last connection is gone, the pool's context is marked disconnected, which
		// isConnected then reports.
		if ((freeConnections.size() + busyConnections.size()) == 0)
		{
			logger.warn("No connections left in pool");
			initialContext.setConnected(false);
		}
		
		logger.debug("Freed connection " + getStatusString());
		
		// notify any waiters
		notifyAll();
	}
	
	public synchronized boolean isShutdown()
	{
		return shutDown;
	}
	
	/**
	 * Disconnect pool 
	 * @param immediately 
	 */
	public synchronized void disconnect(boolean immediately)
	{
		logger.debug("disconnect() - closing free connections");
		// Free connections quit cleanly unless immediately is set; busy ones below are always
		// closed immediately because they have been handed out.
		Enumeration e = freeConnections.elements();
		while (e.hasMoreElements())
		{
			FTPConnection conn = (FTPConnection)e.nextElement();
			stats.removeClient(conn.getClient());
			
			if (conn.getClient().connected())
			{
				try
				{
					if (immediately)
					{
						conn.getClient().quitImmediately();
					}
					else
					{
						conn.getClient().quit();
					}
				}
				catch (Exception ex)
				{
					logger.warn("Failed to cleanly close connection", ex);
					try
					{
						conn.getClient().quitImmediately();
					}
					catch (Exception exc)
					{
						// ignored
					}
				}
			}
		}		
		freeConnections.removeAllElements();
		
		logger.debug("disconnect() - force closing busy connections");
		e = busyConnections.elements();
		while (e.hasMoreElements())
		{
			FTPConnection conn = (FTPConnection)e.nextElement();
			stats.removeClient(conn.getClient());
			
			if (conn.getClient().connected())
			{
				try
				{
					conn.getClient().quitImmediately();
				}
				catch (Exception ex)
				{
					logger.warn("Failed to cleanly close connection", ex);
				}
			}
		}
		busyConnections.removeAllElements();
		
		// disconnect alone leaves shutDown false, so getConnection still works afterwards and the
		// caller creates new connections.
		initialContext.setConnected(false);
		logger.debug("disconnect() completed - notifying waiting threads " + getStatusString());
		
		// let any waiters know
		notifyAll();
	}
	
	/**
	 * Returns whether the initial context of the pool is marked as connected.
	 * Once disconnect has been called, this will return false.
	 * 
	 * @return
	 */
	public synchronized boolean isConnected()
	{
		return initialContext.isConnected();
	}
	
	/**
	 * Shuts the pool down and disconnects all connections. If immediately is
	 * true, free connections are closed without a clean quit; busy connections
	 * are always closed immediately.
	 * @param immediately
	 */
	public synchronized void shutdown(boolean immediately)
	{
		// The flag is set before disconnect so that waiters woken by its notifyAll throw instead
		// of taking a connection.
		shutDown = true;
		disconnect(immediately);
		logger.debug("FTPConnectionPool shutdown");
	}

    public synchronized SecureConnectionContext getInitialContext() {
        return initialContext;
    }

    public synchronized int getMaxPoolSize() {
        return maxPoolSize;
    }

    public synchronized int getCurrentPoolSize() {
        return freeConnections.size() + busyConnections.size();
    }

    public synchronized void setMaxPoolSize(int maxPoolSize) {
        this.maxPoolSize = maxPoolSize;
    }

    public synchronized int getInitialPoolSize() {
        return initialPoolSize;
    }

    public synchronized void setInitialPoolSize(int initialPoolSize) {
        this.initialPoolSize = initialPoolSize;
    }

    public String getStatusString() {
        // Example: "[free=1,busy=2,max=3,created=3,cleared=0]".
        return String.format("[free=%d,busy=%d,max=%d,created=%d,cleared=%d]",
                freeConnections.size(),
                busyConnections.size(),
                maxPoolSize,
                createdCount,
                clearedCount);
    }
}
