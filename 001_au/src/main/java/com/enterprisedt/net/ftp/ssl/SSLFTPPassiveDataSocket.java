package com.enterprisedt.net.ftp.ssl;

import com.enterprisedt.net.ftp.internal.FTPPassiveDataSocket;
import com.enterprisedt.net.puretls.SSLContext;
import com.enterprisedt.net.puretls.SSLSocket;
import com.enterprisedt.util.debug.Logger;
import com.enterprisedt.util.proxy.ProxySettings;
import com.enterprisedt.util.proxy.StreamSocket;
import com.enterprisedt.util.proxy.StreamSocketFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Handles passive data socket
 * 
 *  
 */
class SSLFTPPassiveDataSocket extends FTPPassiveDataSocket {
	
	// version id
	private static String versionId = "@(#)$Id: SSLFTPPassiveDataSocket.java,v 1.22 2014/05/28 05:59:36 devuser Exp $";
	
	// send SSL closure on close?
	private boolean sendCloseAlert = true;
	
	// wait for SSL closure response on close?
	private boolean waitForCloseResponse = true;
	
	// handshake done?
	private boolean handshakeDone = false;
	
	// static class logger
	private static Logger logger = Logger.getLogger("SSLFTPPassiveDataSocket");
	
	private int configFlags = 0;
	
	// proxy settings
	private ProxySettings proxySettings;
	
	// SSL context
	private SSLContext sslContext;

	/**
	 * Constructor
	 * 
	 * @param host remote host
	 * @param port port to open socket on
	 * @param timeout SO_TIMEOUT value. If zero, timeout is never triggered
	 * @param configFlags config flags
	 * @param proxySettings proxy server settings
	 * @param ctx SSL context
	 */
	public SSLFTPPassiveDataSocket(String host, int port, int timeout, 
		int configFlags, ProxySettings proxySettings, SSLContext ctx) 
	{
		super(host, port, timeout);
		
		// Either bit 1 or bit 2 turns off the closure alert here, and either bit 4 or bit 8 turns
		// off waiting for the reply. For example, flags = 4 still sends the alert but closes
		// without waiting.
		this.configFlags = configFlags;
		// data or control SSL closure disabled
		this.sendCloseAlert = 
			(configFlags & 3)
			== 0;
		// data or control wait on close disabled
		this.waitForCloseResponse =  
			(configFlags & 0xc)
			== 0;

		this.proxySettings = proxySettings;

		this.sslContext = ctx;
	}
	
	/**
	 * Connect
	 */
	public void connect() throws IOException 
	{
		// The connection, through any proxy, is opened in plaintext first and TLS is layered on
		// top of it.
		StreamSocket plain = StreamSocketFactory.getConnectedSocket(remoteHost,
            port, timeout, proxySettings);
        
		sock = new SSLSocket(sslContext, plain);
		// Handshaking inside connect makes certificate and protocol failures surface here rather
		// than on the first read or write.
		performHandshake();
	}
    
	/**
	 * Close socket
	 * 
	 * @exception IOException
	 *                on error
	 */
	public void close() throws IOException 
	{
		
		if (sock != null) {
			
			SSLSocket ss = (SSLSocket)sock;

			// The finally block always hard-closes and clears sock, even if the alert or the wait
			// throws; that exception still propagates.
			try {
				if (sendCloseAlert) {
					logger.debug("Sending SSL closure alert on passive data socket");
					ss.sendClose();
					
					if (waitForCloseResponse) {
						logger.debug("Waiting for SSL closure response on passive data socket");
						ss.waitForClose(false);
					}
				}
			} finally {
				logger.debug("Closing passive data socket");
				ss.hardClose();
				sock = null;
			}
		}
	}

	/**
	 * Complete the SSL handshake on the socket, if not already done.
	 */
	public void performHandshake() throws IOException {

		// The flag stops a second handshake on the same object, and close does not reset it.
		if (!handshakeDone) {
			// perform the handshake
			logger.debug("Starting SSL handshake on passive data socket");
			((SSLSocket)sock).handshake();
			logger.debug("SSL handshake on passive data socket complete");
			handshakeDone = true;
		}
	}

	/**
	 * Return input stream on the socket
	 * 
	 * @return the stream
	 */
	public InputStream getInputStream() throws IOException {
		return sock.getInputStream();
	}

	/**
	 * Return output stream on the socket
	 * 
	 * @return the stream
	 */
	public OutputStream getOutputStream() throws IOException {
		return sock.getOutputStream();
	}
}
