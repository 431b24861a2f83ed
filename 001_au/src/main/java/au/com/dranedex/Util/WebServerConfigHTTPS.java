package au.com.dranedex.Util;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * 
 * HTTPS details
 */
@XStreamAlias(value = "HTTPS")
public class WebServerConfigHTTPS
{	
	// keystore to be used to get key/pair
	public String KeyStoreFile;
	
	// keystore type
	public String KeyStoreType; // PKCS12
	
	// password for keystore
	public String StorePassword;
	
	// password for key
	public String KeyPassword;
	
	// protocol to use for encryption
	public String Protocol; // TLS 
}
