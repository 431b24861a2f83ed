package com.enterprisedt.net.ftp.pro;

import com.enterprisedt.net.ftp.internal.FTPDataSocket;
import com.enterprisedt.util.debug.Logger;
import com.enterprisedt.util.proxy.ProxyServerSocket;
import com.enterprisedt.util.proxy.StreamSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;

/**
 * Active mode data socket that accepts a connection from the server
 * for stream transfers
 */
public class ProFTPActiveDataSocket
        implements FTPDataSocket
{
    /** logging */
    private static Logger LOG = Logger.getLogger("ProFTPActiveDataSocket");

    /** RCS version tag */
    public static String cvsId
            = "@(#)$Id: ProFTPActiveDataSocket.java,v 1.2 2014/02/17 00:18:30 devuser Exp $";

    /** listening socket the server connects to */
    protected ProxyServerSocket sock = null;
    
    /** socket for receive operations */     
    protected StreamSocket acceptedSock = null;
    
    /** send buffer size */
    protected int sendBufferSize = 0;
    
    /**
     * Create an active data socket
     *
     * @param sock listening socket to accept the connection on
     */
    public ProFTPActiveDataSocket(ProxyServerSocket sock)
    {
        // The server connects to this listening socket after the transfer command, so nothing is
        // accepted here.
        this.sock = sock;
    }

    /**
     * Nothing to do - the connection is accepted when a stream is requested
     * 
     * @throws IOException
     */
    public void connect() throws IOException
    {
        
    }
    
    /**
     * Set the timeout on this and the accepted socket
     *
     * @param timeout The timeout to set.
     */
    public void setTimeout(int timeout) throws IOException 
    {
        // The listening socket holds the timeout so that a connection accepted later copies it.
        sock.setSoTimeout(timeout);
        if (acceptedSock != null)
            acceptedSock.setSoTimeout(timeout); 
    }

    /**
     * Set the OS level receive buffer size for the socket
     *
     * @param size receive buffer size
     */
    public void setReceiveBufferSize(int size)
    throws IOException
    {
        sock.setReceiveBufferSize(size);
        if (acceptedSock != null)
            acceptedSock.setReceiveBufferSize(size);
    }

    /**
     * Set the OS level send buffer size for the socket
     *
     * @param size send buffer size
     */
    public void setSendBufferSize(int size)
    throws IOException 
    {
        // The value is only stored until accept, since the listening socket is not given a send
        // buffer size. Zero means the accepted socket keeps its default.
        sendBufferSize = size;
        if (acceptedSock != null)
            acceptedSock.setSendBufferSize(size);
    }

    /**
     * Returns the port used to connect.
     *
     * @return data port
     */
    public int getLocalPort() 
    {
        return sock.getLocalPort();
    }

    /**
     * Returns the address 
     *
     * @return address, or null if it cannot be obtained
     */
    public InetAddress getLocalAddress() 
    {
        try
        {
            return sock.getLocalAddress();
        }
        catch (IOException ex)
        {
            // Callers get null rather than an exception when the address cannot be read.
            return null;
        }
    }

    /**
     * Accept connection from server
     */
    protected void acceptConnection()
    throws IOException
    {
        LOG.debug("Calling accept()");
        // Blocks until the server connects or the listening socket's timeout expires.
        acceptedSock = sock.acceptConnection();
        // Timeout and receive buffer are copied from the listening socket, so settings made before
        // accept apply to the data connection.
        acceptedSock.setSoTimeout(sock.getSoTimeout()); 
        acceptedSock.setReceiveBufferSize(sock.getReceiveBufferSize());
        if (sendBufferSize > 0)
            acceptedSock.setSendBufferSize(sendBufferSize);
        LOG.debug("accept() succeeded");
    }
    
    /**
     * Get and initialise the data output stream
     *
     * @return  Output stream
     */
    public OutputStream getOutputStream()
            throws IOException
    {
        // Each stream request accepts a new connection, so only one stream should be requested per
        // transfer.
        acceptConnection();
        return acceptedSock.getOutputStream();
    }

    /**
     * Get and initialise the data input stream
     *
     * @return Input stream
     */
    public InputStream getInputStream()
            throws IOException
    {
        acceptConnection();
        return acceptedSock.getInputStream();
    }

    /**
     * Close the socket
     */
    public void close()
            throws IOException
    {
        // The accepted socket is closed before the listening socket.
        closeChild();
        sock.close();
        LOG.debug("close() succeeded");
    }

    /**
     * Close the socket created as a result of accepting the connection 
     *
     * @throws IOException
     */
    public void closeChild()
            throws IOException
    {
        if (acceptedSock != null)
        {
            acceptedSock.close();
            // Clearing the field makes repeated calls no-ops and stops later setters from touching
            // a closed socket.
            acceptedSock = null;
            LOG.debug("closeChild() succeeded"); 
        }
    }
}
