package com.enterprisedt.net.ftp.ssl;

/**
 *
 * The security mechanisms available for FTP security
 */
public class SSLFTPSecurityMechanism {

	// private CTOR
	private SSLFTPSecurityMechanism(String auth) {
		// The private constructor makes the three constants the only instances, and toString
		// returns their exact text: SSL, TLS or TLS-C.
		this.mechanism = auth;
	}
	
	// text
	private String mechanism;
	
	/**
	 * Returns <b>SSL</b> security mechanism option.
	 */
	public static SSLFTPSecurityMechanism AUTH_SSL = new SSLFTPSecurityMechanism("SSL");

	/**
	 * Returns <b>TLS</b> security mechanism option.
	 */
	public static SSLFTPSecurityMechanism AUTH_TLS = new SSLFTPSecurityMechanism("TLS");

	/**
	 * Returns <b>TLS-C</b> security mechanism option.
	 */
	public static SSLFTPSecurityMechanism AUTH_TLS_C = new SSLFTPSecurityMechanism("TLS-C");

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return mechanism;
	}
}
