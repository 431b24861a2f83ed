/*
 * Defines an FTP session. connect opens and logs in with the host, credentials, optional proxy,
 * timeout and active or passive mode, and it must come before every other call. The session then
 * changes directory, lists, transfers, renames and deletes remote files, and finally disconnects.
 * Failures surface as FtpException or IOException.
 */
package au.com.dranedex.Util;

import java.io.IOException;
import java.text.ParseException;

public interface FtpConnectionInt {
	/**
	 * These are the values accepted for connectMode; the Apache implementation compares them
	 * ignoring case and throws on anything else.
	 */
	public static String CONNECT_MODE_ACTIVE = "active";
	public static String CONNECT_MODE_PASSIVE = "passive";
	
	/**
	 * This is the only mode the Apache implementation of setType accepts.
	 */
	public static String TRANSFER_MODE_BINARY = "binary";

	// 'id' is a surrogate name for the connection object
	void connect(
			String host, 
			Integer port, 
			String user, 
			String pass, 
			String proxyUser, 
			String proxyServer, 
			String proxyPort, 
			int timeoutSeconds, 
			String connectMode,
			String id,
			String applicationName,
			boolean extractLastModifiedDate,
			boolean flushBeforeClose,
			
			// Records buffering - not used currently
			String msgStartRegex,
			String msgDataRegex,
			String msgEofRegex,
			boolean debugMode
	) throws Exception;
	
	// Return the id as supplied in the call to connect
	String getId();
	
	void disconnect() throws FtpException, IOException;
	
	boolean isConnected();
	
	/**
	 * The Apache implementation accepts both settings but applies neither; it only logs warnings.
	 */
	void setBandwidthThrottle(int bytesPerSecondMin);
	void setTransferBufferSize(int bytesBufferSize);
	
	void resetBandwidthThrottle();
	
	void chdir(String directory) throws FtpException, IOException;
	
	void mkdir(String directory) throws FtpException, IOException;
	
	void setType(String mode) throws FtpException, IOException;
	
	void put(String localFile, String remoteFile) throws FtpException, IOException;
	
	FtpFileInfo[] dir(String directory, String fileSpec) throws FtpException, IOException, ParseException;
	
	void delete(String remoteFile) throws FtpException, IOException;
	
	void get(String localDir, String remoteFile) throws FtpException, IOException;
	
	/**
	 * One form checks by directory plus spec, the other by an already listed file.
	 */
	boolean exists(String remoteDirectory, String remoteFileSpec) throws FtpException, IOException;
	
	boolean exists(FtpFileInfo ftpFile) throws FtpException, IOException;
	
	void rename(String sourceFile, String destinationFile) throws FtpException, IOException;
}
