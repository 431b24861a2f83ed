package com.enterprisedt.net.ftp.ssl;

import com.enterprisedt.net.ftp.internal.FTPDataSocket;
import com.enterprisedt.net.puretls.SSLSocket;
import com.enterprisedt.util.debug.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;

/**
 * Implementation of an active data socket for SSL
 * 
 *
 */
class SSLFTPActiveDataSocket implements FTPDataSocket {

	// underlying server socket
	private SSLProxyServerSocket serverSocket;
	
	// socket derived from above server socket
	private SSLSocket	sslSocket;

	// send SSL closure on close?
	private boolean sendCloseAlert = true;
	
	// wait for SSL closure response on close?
	private boolean waitForCloseResponse = true;
	
	// handshake done?
	private boolean handshakeDone = false;
	
	/**
	 * The size of the send buffer to reserve for the socket. If this value
	 * is less than 1, the default (provided by the OS) is used.
	 */
	protected int sendBufferSize = 0;
	
	// static class logger
	private static Logger logger = Logger.getLogger("SSLFTPActiveDataSocket");

	/**
	 * CTOR. Wrap a server socket in an SSL socket.
	 * 
	 * @param serverSocket socket to wrap
	 * @param configFlags config flags
	 */
	SSLFTPActiveDataSocket(
			SSLProxyServerSocket 	serverSocket, 
			int 					configFlags) 
	throws IOException
	{
		// Either bit 1 or bit 2 turns off the closure alert on this data socket, and either bit 4
		// or bit 8 turns off waiting for its reply. For example, flags = 1 turns off the data
		// alert even though the control socket only reads bit 1.
		this.serverSocket = serverSocket;
		// data or control SSL closure disabled
		this.sendCloseAlert = (configFlags & 3)
				 == 0;
		// data or control wait on close disabled
		this.waitForCloseResponse = (configFlags & 0xc)
				 == 0;
		
	}
	
	/**
	 * Connect - a no-op for active socket
	 */
	public void connect() throws IOException
	{
		
	}

	/**
	 * Set the SO_TIMEOUT value for the underlying socket
	 * 
	 * @param timeout SO_TIMEOUT value
	 * 
	 * @exception IOException
	 *                on error
	 */
	public void setTimeout(int timeout) throws IOException 
	{
		// The timeout goes on the server socket so that accept uses it. It also goes on the
		// accepted socket if one exists, and ensureConnected copies the server socket's value to
		// each new connection.
		serverSocket.setSoTimeout(timeout);
		if (sslSocket != null) {
			sslSocket.setSoTimeout(timeout);
		}
	}

	/**
	 * Set the receive buffer size for the underlying socket
	 * 
	 * @param size buffer size in bytes
	 * 
	 * @exception IOException thrown on error
	 */
	public void setReceiveBufferSize(int size) throws IOException 
	{
		serverSocket.setReceiveBufferSize(size);
		if (sslSocket != null) {
			sslSocket.setReceiveBufferSize(size);
		}
	}

	/**
	 * Set the send buffer size for the underlying socket
	 * 
	 * @param size buffer size in bytes
	 * 
	 * @exception IOException thrown on error
	 */
	public void setSendBufferSize(int size) throws IOException {
		// The size is stored because no connection may have been accepted yet. ensureConnected
		// applies it only when it is above zero, so 0 leaves the OS default.
		sendBufferSize = size;
		if (sslSocket != null) {
			sslSocket.setSendBufferSize(size);	
		} 
	}
	
	/**
	 * @return the local port on which this socket is listening, or 0 if the
	 *         socket is unbound
	 */
	public int getLocalPort() 
	{
		return serverSocket.getLocalPort();
	}

	/**
	 * @see com.enterprisedt.net.ftp.internal.FTPDataSocket#getLocalAddress()
	 */
	public InetAddress getLocalAddress() 
	{
		// Returns null instead of passing the IOException on.
		try {
		    return serverSocket.getLocalAddress();
		} catch (IOException e) {
		    return null;
		}
	}
    
	/**
	 * Complete the SSL handshake on the socket, if not already done.
	 */
	public void performHandshake() throws IOException {

		// A connection must already be accepted into sslSocket. The flag stops repeated stream
		// requests from handshaking twice.
		if (!handshakeDone) {
			// perform the handshake
			logger.debug("Starting SSL handshake on active data socket");
			sslSocket.handshake();
			logger.debug("SSL handshake on active data socket complete");
			handshakeDone = true;
		}
	}
	
	/**
	 * Accept the connection, if we haven't already
	 * 
	 * @throws IOException thrown on error
	 */
	protected void ensureConnected() throws IOException {
		
		// The first stream request blocks here until the peer connects. Later calls reuse the same
		// accepted socket until closeChild clears it.
		if (sslSocket == null) {
			
			sslSocket = (SSLSocket) serverSocket.acceptConnection();
			sslSocket.setSoTimeout(serverSocket.getSoTimeout());
			sslSocket.setReceiveBufferSize(serverSocket.getReceiveBufferSize());
			
			if (sendBufferSize > 0) {
				sslSocket.setSendBufferSize(sendBufferSize);
			}
						
			// The handshake runs after the socket options are set, so the timeout and buffer sizes
			// apply to it.
			performHandshake();
		}
	}
	
	/**
	 * Close all underlying streams and this socket
	 *  
	 * @exception IOException thrown on error
	 */
	public void close() throws IOException
	{
		// The accepted connection is closed before the listening socket it came from.
		closeChild();
		serverSocket.close(); 		
		logger.debug("close() succeeded");
	}

	/**
	 * Close the current connection accepted against this server socket
	 * 
	 * @exception IOException
	 */
	public void closeChild() throws IOException
	{
		if (sslSocket != null) {
			
			// The finally block hard-closes and clears the socket even when sending the alert or
			// waiting for the reply throws, and that exception still reaches the caller.
			try {
				if (sendCloseAlert) {
					logger.debug("Sending SSL closure alert on data socket");
					sslSocket.sendClose();
					
					if (waitForCloseResponse) {
						logger.debug("Waiting for SSL closure response on data socket");
						sslSocket.waitForClose(false);
					}
				}
			} finally {
				logger.debug("Closing active data socket");
				sslSocket.hardClose();
				sslSocket = null;
			}
			
			logger.debug("closeChild() succeeded");
		}
	}

	/**
	 * Return input stream on the socket
	 * 
	 * @return the stream
	 */
	public InputStream getInputStream() throws IOException {
		ensureConnected();
		return sslSocket.getInputStream();
	}

	/**
	 * Return output stream on the socket
	 * 
	 * @return the stream
	 */
	public OutputStream getOutputStream() throws IOException {
		ensureConnected();
		return sslSocket.getOutputStream();
	}
}
