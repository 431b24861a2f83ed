package com.enterprisedt.net.ftp.ssl;

import com.enterprisedt.net.puretls.SSLContext;
import com.enterprisedt.net.puretls.SSLServerSocket;
import com.enterprisedt.net.puretls.SSLSocket;
import com.enterprisedt.util.debug.Logger;
import com.enterprisedt.util.proxy.ProxyServerSocket;
import com.enterprisedt.util.proxy.ProxySettings;
import com.enterprisedt.util.proxy.ProxyType;
import com.enterprisedt.util.proxy.StreamServerSocket;
import com.enterprisedt.util.proxy.StreamSocket;

import java.io.IOException;

/**
 * Creates a new TLS enabled proxy server socket wrapping a  
 * <code>SSLServerSocket</code>
 * <p>
 * This object creates a server socket for either a proxy which
 * requires a forwarding instruction or one that connects through
 * to the requested host/port directly. (A server socket is only
 * required when implementing FTP active mode).
 *
 */
public class SSLProxyServerSocket extends ProxyServerSocket {
	
	// logger 
	private static Logger logger = Logger.getLogger("SSLProxyServerSocket");
	
	private SSLContext sslContext;
	
    /**
     * Constructs an SSLProxyServerSocket for the given proxy settings
     *  
     * @param sslContext the SSL context
     * @param settings the proxy settings
     */
    public SSLProxyServerSocket(SSLContext sslContext, ProxySettings settings) {
        
        super(settings);
        this.sslContext = sslContext;
    }    
    
    /* (non-Javadoc)
	 * @see com.enterprisedt.util.proxy.ProxyServerSocket#getServerSocket()
	 */
	protected StreamServerSocket getServerSocket() throws IOException 
	{
		// The listening socket is TLS-aware, so connections accepted without a proxy come back as
		// the SSLSocket that the active data socket casts to.
		return new SSLServerSocket(sslContext, 1);
	}

	/**
     * Accepts a connection from the proxy to this server socket
     * 
     * @return the connection
     */
    public StreamSocket acceptConnection() throws IOException {
        // Without a proxy, the accept comes from the SSL server socket made in getServerSocket.
        // Through a proxy, the connection relayed by the SOCKS socket is wrapped here. It is set
        // up as the server side of the TLS session, because this end accepted it.
        if (proxySettings.getProxyType().equals(ProxyType.NO_PROXY)) {
		    return serverSocket.acceptConnection(); 
		} else {
			logger.debug("Awaiting a connection via SOCKS server on active data-channel.");
				
		    socksSocket.accept();
			
			SSLSocket s = new SSLSocket(socksSocket, 1);
			s.serverSideInit(sslContext);

			return s;
			
		}
    }
}
