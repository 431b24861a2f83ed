package com.enterprisedt.net.ftp.pro;

import com.enterprisedt.net.ftp.internal.FTPPassiveDataSocket;
import com.enterprisedt.util.proxy.ProxySettings;
import com.enterprisedt.util.proxy.StreamSocketFactory;

import java.io.IOException;

/**
 * Client socket that handles stream transfers
 */
public class ProFTPPassiveDataSocket extends FTPPassiveDataSocket {
	private ProxySettings proxySettings;
	/**
	 * Construct socket 
	 * 
	 * @param remoteHost
	 *            remote host to connect to
	 * @param port
	 *            remote port to connect to
	 * @param timeout
	 *            socket timeout in ms
	 * @param proxySettings
	 *            proxy settings to connect with
	 */
	public ProFTPPassiveDataSocket(String remoteHost, int port, int timeout, ProxySettings proxySettings) {
	  // The superclass only stores the target. The connection is made in connect() so it can go
	  // through the proxy.
	  super(remoteHost, port, timeout);
	  this.proxySettings = proxySettings;
	}

	/**
	 * Connect to the remote host using the proxy settings
	 * 
	 * @throws IOException
	 */
	public void connect() throws IOException {
	  // Replaces the superclass's socket with one made by the proxy-aware factory, which uses a
	  // direct connection when no proxy is set.
	  sock = StreamSocketFactory.getConnectedSocket(remoteHost, port, timeout, proxySettings);
	}
}
