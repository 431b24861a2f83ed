package com.enterprisedt.net.ftp.ssl;

import com.enterprisedt.net.ftp.FTPControlSocket;
import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.FTPMessageListener;
import com.enterprisedt.net.ftp.FTPReply;
import com.enterprisedt.net.ftp.internal.FTPDataSocket;
import com.enterprisedt.net.ftp.internal.FTPPassiveDataSocket;
import com.enterprisedt.net.ftp.pro.ProFTPActiveDataSocket;
import com.enterprisedt.net.puretls.SSLContext;
import com.enterprisedt.net.puretls.SSLException;
import com.enterprisedt.net.puretls.SSLSocket;
import com.enterprisedt.net.puretls.cert.CertificateVerifyException;
import com.enterprisedt.util.debug.Logger;
import com.enterprisedt.util.proxy.ProxyServerSocket;
import com.enterprisedt.util.proxy.ProxySettings;
import com.enterprisedt.util.proxy.ProxyType;
import com.enterprisedt.util.proxy.StreamSocket;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Vector;

/**
 * Provides SSL-specific implementation of FTPControlSocket.
 */
public class SSLFTPControlSocket extends FTPControlSocket {

	// proxy settings
	private ProxySettings proxySettings;

	// PureTLS object for establishing TLS
	private SSLContext sslContext;
	
	// determines whether SSL closure should be sent on close
	private boolean sendSSLClosure = true;
	
	// determines whether we wait for a close response if closure indication sent
	private boolean waitOnClose = true;

	// config flags
	private int configFlags;
	
	// implicit SSL mode
	private boolean implicitFTPS = false;

	// Queue of waiting messages
	private Vector queue = new Vector();

	// logging object
	private static Logger logger = Logger.getLogger("SSLFTPControlSocket");

	/**
	 * Create the SSL control socket on the supplied socket
	 * 
	 * @param proxySettings proxy server settings
	 * @param ctx SSL context
	 * @param sock control socket
	 * @param remoteAddr address of remote host 
	 * @param controlPort port of the control connection
	 * @param timeout SO_TIMEOUT value 
	 * @param implicitFTPS true if we are to assume we have an SSL connection
	 * @param configFlags config flags
	 * @param certValidator SSLFTPValidator object for validating the servers certificate chains
	 * @param encoding character encoding
	 * @param messageListener user defined message logger
	 * @throws IOException on I/O error
	 */
	SSLFTPControlSocket(ProxySettings proxySettings, SSLContext ctx, StreamSocket sock, InetAddress remoteAddr, 
		int controlPort, int timeout, boolean implicitFTPS, int configFlags, SSLFTPValidator certValidator, 
		String encoding, FTPMessageListener messageListener)
		throws IOException, FTPException 
	{
	    super(remoteAddr, sock, timeout, encoding, messageListener);

	    this.proxySettings = proxySettings;
		this.sslContext = ctx;
		this.implicitFTPS = implicitFTPS;
		this.configFlags = configFlags;

		// The control channel reads only bit 1 for the closure alert and bit 4 for the wait. The
		// data sockets also honour bits 2 and 8.
		sendSSLClosure = (configFlags & 1)
			== 0;
		logger.debug("DISABLE_CONTROL_SSL_CLOSURE=" + !sendSSLClosure);
		
		waitOnClose = (configFlags & 4)
				== 0;
		logger.debug("DISABLE_CONTROL_WAIT_ON_CLOSE=" + !waitOnClose);
	
		// Bit 0x40 relaxes the basic-constraints check. Bit 0x80 sets the session lifetime to zero
		// on the context that is passed in, so it also affects the data sockets built from it.
		boolean allowBasicConstraints = 
					(configFlags & 0x40)
					!= 0;
		ctx.getPolicy().getCertVerifyPolicy().allowBasicConstraintsInNonCA(
				allowBasicConstraints
			);
		logger.debug("ALLOW_BASIC_CONSTRAINTS_IN_NON_CA=" + allowBasicConstraints);

		boolean suppressSessionCache = 
					(configFlags & 0x80)
					!= 0;
		if (suppressSessionCache) {
			ctx.getPolicy().setSessonLifetime(0);
		}
		
		// In implicit mode the connection is treated as already secured, so the control and data
		// channels are both flagged SSL from the start.
		if (implicitFTPS) {
			this.sslDataChannel = true;
			this.sslActive = true;
			
			logger.debug("SSL handshake completed on control channel");
		}
		
		// the handshake is performed manually later
		boolean doHandshakeOnConnect = false;
		// Automatic handshaking is turned off so that startHandshake runs it and can translate
		// certificate failures.
		ctx.getPolicy().handshakeOnConnect(doHandshakeOnConnect);
	}
	
	/**
	 * Returns true if the supplied proxy settings indicate that a proxy
	 * server is being used. 
	 * @return true if the supplied proxy settings indicate that a proxy
	 * server is being used. 
	 */
	protected boolean usingProxy()
	{
		return (proxySettings != null) && (!proxySettings.getProxyType().equals(ProxyType.NO_PROXY));
	}

	/**
	 * True if data sessions should be secure.
	 * 
	 * @return true if SSL/TLS will be used for data transfers
	 */
	public boolean isSecureMode()
	{
		// False when there is no control socket yet.
		return controlSock != null ? controlSock.isSecureMode() : false;
	}


	/**
	 * Do the SSL handshake on the control socket
	 * 
	 * @throws IOException if something went wrong during the handshake
	 */
	void startHandshake()
		throws IOException, SSLFTPException
	{
		
		// Valid only once controlSock is an SSLSocket; otherwise the cast throws.
		SSLSocket ss = (SSLSocket) controlSock;
		try {
			
			// perform the handshake
			logger.debug("Starting SSL handshake on control socket");
			ss.handshake();
			if (logger.isDebugEnabled()) {
				logger.debug("SSL handshake on control socket complete" + 
					" (version = " + ss.getVersionString() + ")");
			}
			
		} catch (SSLException ex) {
			
			logger.debug("Caught: " + ex.getClass().getName());
			
			// check to see if there is a chain of SSLExceptions
			boolean found = false;
			// Walks the chain of nested SSLExceptions. The first CertificateVerifyException found
			// is rethrown with its certificates. Any other kind of inner exception ends the walk,
			// and the original exception is rethrown.
			Throwable currentException = ex;
			
			while (currentException != null) {

				// if we have a CertificateVerifyException, rethrow it
				// as an SSLFTPCertificateException
				if (currentException instanceof CertificateVerifyException) {
					found = true;
					
					logger.debug("Rethrowing as SSLFTPCertificateException");
					CertificateVerifyException cve = (CertificateVerifyException) currentException;
					throw new SSLFTPCertificateException(cve.getMessage(), cve.getCertificates());
					
				} 
				// if inner exception is an SSLException, then try again 
				// using the inner one
				else if (currentException instanceof SSLException) {
					currentException = ((SSLException)currentException).getInnerThrowable();
					if(currentException != null){
						logger.debug("Inner throwable = " + currentException.getClass().getName());
					}
				}
				// if inner exception is not one we recognise, exit the loop
				else {
					break;
				}
			}
			
			if (!found) {
				logger.debug("Caught: " + ex.getClass().getName());
				throw ex;
			}
		}
		
		// input and output streams now wrap the SSL socket
		initStreams();

		// we're now under SSL control
		sslActive = true;

	}

	/**
	 * Logout and disconnect.
	 * 
	 * @exception IOException
	 *                thrown on I/O error
	 */
	public void logout() throws IOException {
		
		// With SSL active, the closure alert and the wait follow the config flags. Errors while
		// waiting are only logged, and the hard close still follows. Without SSL the plain socket
		// is simply closed.
		if (sslActive) {
			
			SSLSocket ss = (SSLSocket) controlSock;
			if (sendSSLClosure) {
				logger.debug("Sending SSL closure alert on control socket");
				ss.sendClose();
				
				if (waitOnClose) {
					logger.debug("Waiting for SSL closure response on control socket");
					try {
						ss.waitForClose(false);
					} catch (IOException ex) {
						// we really don't care on logout if something goes wrong
						logger.warn("Error while awaiting closure confirmation: " + ex.getMessage());
					}
				}
			}
			logger.debug("Closing socket on control socket");
			ss.hardClose();
			
		} else {
			
			controlSock.close();
		}
		
	}
	
	/**
	 * Shutdown the SSL connection and revert to plaintext
	 * 
	 * @exception IOException thrown on I/O error
	 */
	public void shutdownSSL() throws IOException, FTPException
	{
		
		// Reverting to plaintext either sends the closure alert or, when that is disabled, calls
		// unsecure(). In both cases the streams are rebuilt over the same socket, and later
		// commands go unencrypted.
		if (sslActive) {
			
			SSLSocket ss = (SSLSocket) controlSock;
			if (sendSSLClosure) {
				
				logger.debug("Sending SSL closure alert on control socket");
				ss.sendClose();
				
				if (waitOnClose) {
					logger.debug("Waiting for SSL closure response on control socket");
					
					try {
						ss.waitForClose(false);
					} catch (IOException ex) {
						// errors while awaiting the closure response are only logged
						logger.error("Error while awaiting closure confirmation", ex);
					}
				}
			} else {
				ss.unsecure();
			}
			
			// input and output streams now wrap the socket directly
			initStreams();
			
			// we're now under non-SSL control
			sslActive = false;
						
		} else {
			// Calling this outside SSL mode is an error, not a no-op.
			throw new FTPException("Cannot shut down SSL connection as it's not currently " +
				"in SSL mode.");
		}
	}
	
	
   /**
    * Get the queue of waiting messages
    * 
    * @return the queue
    */
    Vector getQueue()
    {
    	return queue;
    }

    /**
	 * Instruct the remote host to connect to the given IP and port. IPv6
	 * control connections use the EPRT command.
	 */
	protected void setDataPort(InetAddress host, int portNo)
		throws IOException, FTPException 
	{
		// if the address is ipv4, use the default implementation
		if (!isIPV6(controlSock.getInetAddress())) {
			// IPv4 control connections keep the inherited behaviour; only IPv6 control connections
			// use EPRT.
			super.setDataPort(host, portNo);
			return;
		}

		// construct dotted string
		String addr = host.getHostAddress();
		
		// leading zeros are required if the address is ipv6
		if (!isIPV6(host)){
			addr = "::" + addr;
		}
		
		// The forced IP replaces the address after prefixing, so it is sent exactly as configured.
		if (forcedActiveIP != null) {
			logger.info("Forcing use of fixed IP for EPRT command");
			addr = forcedActiveIP;
		}

		// if the address is ipv6, use the EPRT command and don't check host
		StringBuffer sb = new StringBuffer("EPRT |2|");
		sb.append(addr).append("|");
		sb.append(portNo).append("|");
		FTPReply reply = sendCommand(sb.toString());
		// Any reply other than 200 is rejected.
		validateReply(reply, "200");
	}
	
	/**
	 * Create a data socket in response to PASV/EPSV command.
	 * 
	 * @return the newly created socket
	 */
	protected FTPDataSocket createDataSocketPASV()
		throws IOException, FTPException 
	{
		FTPDataSocket sock = null;
		
		if (!isIPV6(controlSock.getInetAddress())) {
			return super.createDataSocketPASV();
		}
		
		// IPV6: Send the EPSV command
		FTPReply reply = sendCommand("EPSV");
		// EPSV must answer 229.
		validateReply(reply, "229");
		
		// data is of the form: (|||port|)
		String addrPort = reply.getReplyText();
		// Only the port is taken from the reply. For example, 'Entering Extended Passive Mode
		// (|||6446|)' gives 6446. The host is always the control connection's remote address. A
		// reply without '|)' makes substring throw.
		addrPort = addrPort.substring(addrPort.indexOf("(|||") + "(|||".length(), addrPort.indexOf("|)"));

		addrPort = addrPort.trim();
		int port = Integer.parseInt(addrPort);

		// connect to the remote host's address on the returned port
		String addr = remoteAddr.getHostAddress();
		logger.debug("Creating new passive socket at (" + addr + ":"
			+ port + ")");
		// create the socket
		sock = newPassiveDataSocket(addr, port);

		return sock;
	}

	/**
	 * Create an active data socket listening on the supplied port
	 * 
	 * @param port the port to listen on
	 * @return a new active data socket
	 * @throws IOException if something went wrong while binding
	 */
	protected FTPDataSocket newActiveDataSocket(int port) throws IOException {
		
		ProxyServerSocket ss = null;
		FTPDataSocket dataSocket = null;
		// Active mode is refused for HTTP proxies with an IOException before any socket is
		// created.
		if (proxySettings.getProxyType().equals(ProxyType.HTTP)) {
			throw new IOException("Cannot use active mode with HTTP proxies");
		} else {
			// The data socket wraps the same server socket that is bound below, so the returned
			// object is bound even though binding happens later.
			if (sslDataChannel) { 
			    SSLProxyServerSocket sslss = new SSLProxyServerSocket(sslContext, proxySettings);
			    ss = sslss;
				dataSocket = new SSLFTPActiveDataSocket(sslss, configFlags); 
			} else {
			    ss = new ProxyServerSocket(proxySettings);
				dataSocket = new ProFTPActiveDataSocket(ss);
			}
		}
		
		// what address to bind to
		InetAddress addr = null;
		// Without a proxy, the listener binds to the control connection's local address. When
		// listening on all interfaces, it binds to the wildcard address reported by an unbound
		// Socket instead. Through a proxy, the remote host's address is passed to bind.
		if (proxySettings.getProxyType().equals(ProxyType.NO_PROXY)) {
			if(!listenOnAllInterfaces) {
				addr = controlSock.getLocalAddress();   
			} else {
				Socket s = new Socket();
				addr = s.getLocalAddress();
			}
			// the server socket uses the control socket's local address
			((ProxyServerSocket)ss).setLocalAddress(controlSock.getLocalAddress());			
		} else {
			addr = remoteAddr;
		}
		
		logger.debug("ListenOnAllInterfaces=" + listenOnAllInterfaces);
		
		logger.debug(	sslDataChannel ? 
						"Creating SSLFTPActiveDataSocket" : 
						"Creating FTPActiveDataSocket");
		// The timeout is set before bind, and the SSL active data socket copies it to each
		// accepted connection.
		ss.setSoTimeout(controlSock.getSoTimeout());
			
		ss.bind(port, addr);
		return dataSocket;
	}
	
	/**
	 * Create a new passive socket connected to the supplied host and port
	 * 
	 * @param host the host to connect to
	 * @param port the port to connect to
	 * @return a new passive data socket
	 * @throws IOException if something went wrong while binding
	 */
	protected FTPDataSocket newPassiveDataSocket(String host, int port) throws IOException
	{
		
		// The SSL variant gets the config flags, so its close behaviour follows the data-channel
		// bits. It also gets the same context as the control channel.
		if (sslDataChannel) {
			// create and connect
			logger.debug("Creating SSLFTPPassiveDataSocket");
			return new SSLFTPPassiveDataSocket(host,
				port, controlSock.getSoTimeout(), configFlags, proxySettings, sslContext);
			
		} else {		
			// create and connect
			logger.debug("Creating FTPPassiveDataSocket");
			return new FTPPassiveDataSocket(host,
				port, controlSock.getSoTimeout());
		}
	}	
	
	/**
	 * Setter for SSL data channel 
	 */
	void setSSLDataChannel(boolean on) {
		// Affects only data sockets created after this call.
		this.sslDataChannel = on;
		
	}
	
	/**
	 * Getter for SSL active state 
	 */
	boolean isSSLActive() {
		return sslActive;
	}

	// Fields
	
	// SSL active?
	private boolean sslActive = false;
	
	// TLS data channel?
	private boolean sslDataChannel = false;

	public static final int IMPLICIT_FTPS_CONTROL_PORT = 990;
	
}
