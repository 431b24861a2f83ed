package com.enterprisedt.net.ftp.ssl;

import com.enterprisedt.util.debug.Logger;

import java.util.Date;
import java.util.Vector;

/**
 * Standard implementation for SSLFTPStandardValidator. The standard checks which are 
 * supported are:
 * <ul>
 * <li> Limitation is placed on the certificate chain length </li>
 * <li> CN is checked against the servers hostname </li>
 * <li> The current date/time is checked against the cert validity dates </li>
 * </ul>
 * 
 */
public class SSLFTPStandardValidator implements SSLFTPValidator {
	
	// logging object
	private static Logger logger = Logger.getLogger("SSLFTPStandardValidator");
	
	// prefix for certificate subject wildcards 
	private static String wildcardPrefix = "*.";
	
	/**
	 * The maximum length of a server certificate chain which will be accepted. 
	 * Defaults to 4.
	 */
	public static int	MAX_CERTIFICATE_CHAIN_LENGTH = 4;

	/*
	 * Are hostname checks performed?
	 */
	protected boolean hostNameCheckingEnabled = true;
	
	/*
	 * The list of names to check against. Overrides hostname.
	 */
	protected String[] serverCommonNames = null;
	
	/*
	 * The certificate store to check the server's certificate chain against.
	 */
	protected SSLFTPCertificateStore rootCertificateStore = null;
	
	/**
	 * CTOR
	 */
	public 	SSLFTPStandardValidator() { 	}

	/**
	 * Constructor
	 * @param serverCommonName the specific name to test the Common Name of the 
	 * server against. This overrides the host name or name resolved from the port 
	 * address
	 */
	public 	SSLFTPStandardValidator(String serverCommonName) { 
		// A single name becomes a one-element list, so it replaces the server name in every check.
		this.serverCommonNames = new String[1];
		this.serverCommonNames[0] = serverCommonName;
	}

	/**
	 * Constructor
	 * @param serverCommonNames the specific names to test the Common Name of the 
	 * server against. This overrides the host name or name resolved from the port 
	 * address
	 */
	public 	SSLFTPStandardValidator(String[] serverCommonNames) { 
		this.serverCommonNames = serverCommonNames;
	}

	/**
	 * Constructor
	 * @param hostNameCheckingEnabled perform host name checks.
	 */
	public 	SSLFTPStandardValidator(boolean hostNameCheckingEnabled) { 
		// Leaves serverCommonNames null, so enabled checks compare against the server name.
		this.hostNameCheckingEnabled = hostNameCheckingEnabled;
	}

	/**
	 * Set the FTP client's root certificate store
	 * @param certificateStore object providing root certificates to verify the server's 
	 * certificate chain against. 
	 */
	void    setRootCertificateStore(SSLFTPCertificateStore certificateStore)
	{
		this.rootCertificateStore = certificateStore;
	}


   
	/**
	 * Check the length of the certficate chain against a maximum length.
	 * @param length  number of certificates in chain
	 * @return true if valid
	 */
	protected boolean checkChainLength(int length) {
		// The limit is inclusive: with the default of 4, a four-certificate chain passes and a
		// five-certificate chain fails. The limit is static and shared by every validator.
		return (length <= MAX_CERTIFICATE_CHAIN_LENGTH);
	}
	
	/**
	 * Check the specified common name against the server's hostname
	 * @param commonName   the CN to check
	 * @param serverName   the name to check against
	 * @return true if they match
	 */
	protected boolean checkCommonName(String commonName, String serverName) 
	{
		
		// if checks are turned off, simply return true
		if (!hostNameCheckingEnabled) {
			logger.debug("Ignoring common name check (disabled)");
			return true;
		}
		
		// Explicit names replace the server name entirely, and any single match is enough. An
		// empty array matches nothing.
		boolean cnMatches = false;
		
		// if no common names have been supplied explicitly, check the server name
		if (serverCommonNames == null) {
			cnMatches = matchesCommonName(commonName, serverName);
		} else {
			for (int i = 0; i < serverCommonNames.length; i++) {
				if (matchesCommonName(commonName, serverCommonNames[i]))
				{
					cnMatches = true;
					break;
				}
			}
			
			if(!cnMatches){
				logger.debug("Common names supplied explicitly - CN was not checked against '" 
								+ serverName + "'");
			}
		}
		
		return cnMatches;
	}
	
	/*
	 * Check the common name against the host name
	 */
	private boolean matchesCommonName(String commonName, String hostName) {
		
		// Need to check for special wildcard prefixes
		if(commonName.startsWith(wildcardPrefix))
		{
			// A wildcard matches exactly one extra leftmost label. For '*.example.com' against
			// 'ftp.example.com', com and example compare equal, leaving i = -1 and j = 0, so it
			// matches. 'a.ftp.example.com' leaves j = 1 and 'example.com' leaves j = -1, so both
			// fail.
			String[] variableParts = 
				commonName.substring(wildcardPrefix.length()).split("\\.");
			String[] fixedParts = 
				hostName.split("\\.");
			
			boolean matches = true;
			int i = variableParts.length - 1;
			int j = fixedParts.length - 1;
			for(; i >= 0 && j >= 0; i--, j--)
			{
				// Labels compare case-insensitively, like the exact match below.
				if(!variableParts[i].toLowerCase().equals(fixedParts[j].toLowerCase()))
				{
					matches = false;
					break;
				}
			}
			
			return matches && i < 0 && j == 0;
		}
		
		return commonName.toLowerCase().equals(hostName.toLowerCase());
	}
	
	/*
	 * Check the date range of the specified certificate
	 */
	protected boolean checkDateRange(Date from, Date to)
	{
		// check date ranges
		Date currentDate = new Date();
		// Both bounds are inclusive: a certificate still counts as valid at exactly its notBefore
		// or notAfter instant.
		return (!(currentDate.before(from) || currentDate.after(to)));
	}
	
	
	/**
	 * Called during the SSL handshake when the server's certificate chain is received.
	 * Can be used to terminate the session if it's rejected.
	 * @param canContinue whether the certificate chain has passed the basic
	 * certificate chain verification
	 * @param certChain  the certificate chain
	 * @param serverName  the name of the remote host (DNS or IP)
	 * @return true if the certificate chain could be validated
	 * @throws SSLFTPException if the certificate chain could not be validated
	 */
	public boolean	validateServerCertificate(
							boolean						canContinue, 
							Vector 						certChain, 
							String 						serverName) 
						throws SSLFTPException {
		
		// A chain that failed basic verification is rejected by returning false, without an
		// exception.
		if (!canContinue) {
			return false;
		}
		
		// The checks run in this order: chain length, then common name, then validity dates. The
		// first failure throws.
		if (!checkChainLength(certChain.size())) {
			throw new SSLFTPException("The server's certificate chain is too long");
		}
		
		// get the CN (Common Name) off the servers certificate
		SSLFTPCertificate cert = (SSLFTPCertificate) certChain.lastElement();
		String commonName = cert.getSubjectName().getCommonName();
		
		// check the server's name is the same as the CN on the server's certificate
		if (!checkCommonName(commonName, serverName)) {
			throw new SSLFTPException("The CN (Common Name), " 
					+ commonName
					+ ", on the server's certificate does not match its hostname, " 
					+ serverName
					+ ".");
		}				

		// check the time is in the correct cert's valid date range
		if (!checkDateRange(cert.getValidityNotBefore(), 
								  cert.getValidityNotAfter())) {
			throw new SSLFTPException("The server's certificate is not currently valid.  "
					+ "It is valid from " 
					+ cert.getValidityNotBefore()
					+ " until "
					+ cert.getValidityNotAfter()
					+ ".  This computer indicates the current date/time is "
					+ (new Date()).toString()
					+ ".");
		}

		return true;
	}

}
