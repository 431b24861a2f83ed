/*
 * Implements the FTP contract on Apache Commons Net's FTPClient, or on FTPHTTPClient when a proxy
 * server is given. connect creates the client, opens the connection, sets active or passive mode
 * and the data timeout, then logs in; every other method uses that client. A library exception
 * becomes an FtpException carrying the current reply code. A false result becomes an FtpException
 * carrying the server's reply text. Modification times are parsed as UTC. Bandwidth throttling and
 * buffer size are not applied and only log warnings.
 */
package au.com.dranedex.Util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPHTTPClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FtpConnectionIntApache extends FtpConnectionIntBase {

	private static Logger logger = LoggerFactory.getLogger(FtpConnectionIntApache.class);

	/**
	 * Created in connect, so connect has to run before any other method.
	 */
	private FTPClient itsFtp;
	private boolean itsLoggedBandwidthWarning = false;
	/**
	 * Parses modification times given as 14 digits, from year to second; connect sets its time
	 * zone.
	 */
	private SimpleDateFormat modTimeDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	
	@Override
	public String toString() {
		return getId();
	}
	
	/*
	 * Connect
	 */
	public void connect(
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
			
			// Unused for now
			String msgStartRegex,
			String msgDataRegex,
			String msgEofRegex,
			boolean debugMode
	) throws Exception {
		
		// The id and the modification-time flag are stored before anything can fail, so toString
		// works even when connecting throws.
		setId(id);
		setExtractLastModifiedDate(extractLastModifiedDate);
		// MDTM times are in UTC
		modTimeDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		// The proxy client is given the same user and password as the FTP login. proxyPort must
		// parse as an integer, or NumberFormatException is thrown.
		if (Util.isBlank(proxyServer) == true) {
			itsFtp = new FTPClient();
		} else {
			itsFtp = new FTPHTTPClient(proxyServer, Integer.parseInt(proxyPort), user, pass);
		}
		
		// Enable debugging
		if (logger.isDebugEnabled()) {
			// The listener is added only if debug logging is enabled when connect runs.
			itsFtp.addProtocolCommandListener(new PrintCommandListener(logger, getId()));
		}
		
		if (port == null) {
			itsFtp.connect(host);
		} else {
			itsFtp.connect(host, port);
		}
		// Any connect mode other than the two constants throws before login.
		if (connectMode.equalsIgnoreCase(FtpConnectionInt.CONNECT_MODE_ACTIVE) == true) {
			itsFtp.enterLocalActiveMode();
		} else if (connectMode.equalsIgnoreCase(FtpConnectionInt.CONNECT_MODE_PASSIVE) == true) {
			itsFtp.enterLocalPassiveMode();
		} else {
			throw new Exception("Unknown FTP connect mode " + connectMode);
		}
		
		// Set timeout
		itsFtp.setDataTimeout(timeoutSeconds * 1000);
		
		// Log in with user / password
		if (!itsFtp.login(user, pass)) {
			// The reply text and code are captured before disconnect, so the exception carries the
			// login reply.
			FtpException e = new FtpException("Failed to log in as " + user + ": " + itsFtp.getReplyString().trim(), itsFtp.getReplyCode());
			itsFtp.disconnect();
			throw e;
		}
		
		try {
			// Sends a line with the application name and, when it can be resolved, the local host
			// name. The session does not depend on it, so any failure is ignored.
			String cmdLine = "App: " + applicationName;
			try {
				InetAddress localMachine = InetAddress.getLocalHost();
				cmdLine += "; Host:" + localMachine.getHostName();
			} catch (Exception e) {
				// Just use application name
			}

			itsFtp.sendCommand(cmdLine);
		} catch (Exception e) {
			// Ignore this is just debugging / information display
		}
	}
	
	public void disconnect() throws FtpException, IOException {
		try {
			itsFtp.disconnect();
		} catch (Exception e) {
			throw new FtpException(e, itsFtp.getReplyCode());
		}
	}
	
	/*
	 * Misc
	 */
	public boolean isConnected() {
		boolean ok = false;
		try {
			// A NOOP round trip confirms that the server still answers; any exception counts as
			// not connected.
			ok = itsFtp.isConnected();
			if (ok) {
				// Do no-op to test connection is OK on return to caller ..
				ok = itsFtp.sendNoOp();
			}
		} catch (Exception e) {
			ok = false;
		}
		return ok;
	}

	private void logBandwidthWarning() {
		// Warns once per connection object, however often throttling is requested.
		if (itsLoggedBandwidthWarning == false) {
			// Not supported by Apache API
			Util_Logger.warning(logger, "Bandwidth throttling not supported in Apache FTP provider");
			itsLoggedBandwidthWarning = true;
		}
	}

	public void setBandwidthThrottle(int bytesPerSecondMin) {
		logBandwidthWarning();
	}
	
	public void resetBandwidthThrottle() {
		// Do nothing
	}

	public void setTransferBufferSize(int bytesBufferSize) {
		// Unlike the throttle warning, this one is logged on every call.
		Util_Logger.warning(logger, "Transfer buffer size not supported in Apache FTP provider");
	}

	/*
	 * Implementation-specific FTP methods
	 */
	
	// * chDir Implementation-specific
	public void chdirImp(String directory) throws FtpException, IOException {
		boolean ok = false;
		try {
			ok = itsFtp.changeWorkingDirectory(directory);
		} catch (Exception e) {
			throw new FtpException(e, itsFtp.getReplyCode());
		}
		// The other operations follow the same pattern as this branch: a false return becomes an
		// FtpException that includes the reply text and code.
		if (!ok) {
			throw new FtpException("Failed to change directory to " + directory
					+ ": " +
					itsFtp.getReplyString() + ", FTP reply code = " + itsFtp.getReplyCode(), itsFtp.getReplyCode());
		}
	}
	
	// * mkDir Implementation-specific
	public void mkdir(String directory) throws FtpException, IOException {
		boolean ok = false;
		try {
			ok = itsFtp.makeDirectory(directory);
		} catch (Exception e) {
			throw new FtpException(e, itsFtp.getReplyCode());
		}
		if (!ok) {
			throw new FtpException("Failed to make directory to " + directory
					+ ": " +
					itsFtp.getReplyString() + ", FTP reply code = " + itsFtp.getReplyCode(), itsFtp.getReplyCode());
		}
	}
	
	// * setType Implementation-specific
	public void setType(String mode) throws FtpException, IOException {
		boolean ok = false;
		// Only binary is accepted, ignoring case; any other mode throws before a command is sent.
		if (mode.equalsIgnoreCase(FtpConnectionInt.TRANSFER_MODE_BINARY) == true) {
			// Binary mode
			try {
				ok = itsFtp.setFileType(FTP.BINARY_FILE_TYPE);
			} catch (Exception e) {
				throw new FtpException(e, itsFtp.getReplyCode());
			}
		} else {
			throw new FtpException("Unknown FTP transfer mode " + mode);
		}
		if (!ok) {
			throw new FtpException("Failed to set transfer type to " + mode
					+ ": " +
					itsFtp.getReplyString() + ", FTP reply code = " + itsFtp.getReplyCode(), itsFtp.getReplyCode());
		}
	}
	
	// * put Implementation-specific
	public void put(String localFile, String remoteFile) throws FtpException, IOException {
		FileInputStream fis = null;
		boolean ok = false;
		try {
			fis = new FileInputStream(localFile);
			// Errors from closing the stream during cleanup are ignored, so the exception reports
			// the original failure.
			ok = itsFtp.storeFile(remoteFile, fis);
			fis.close();
		} catch (Exception e) {
			try {
				fis.close();
			} catch (Exception e2) {
				// Ignore - just trying to clean up
			}
			throw new FtpException(e, itsFtp.getReplyCode());
		}
		if (!ok) {
			throw new FtpException("Failed to put file " + remoteFile
					+ ": " +
					itsFtp.getReplyString() + ", FTP reply code = " + itsFtp.getReplyCode(), itsFtp.getReplyCode());
		}
	}
	
	// * dir Implementation-specific
	public FtpFileInfo[] dir(String directory, String fileSpec) throws FtpException, IOException {
		FtpFileInfo[] info = null;
		try {
			String list_file = directory;
			
			// Process subdirectory spec
			if (Util.isBlank(fileSpec) == false) {
				list_file += "/" + fileSpec;
			}
			
			FTPFile[] dir = itsFtp.listFiles(list_file);
			// A null listing gives a null result instead of an empty array; exists treats both as
			// absent.
			if (dir != null) {
				
				info = new FtpFileInfo[dir.length];
				for (int j = 0; j < dir.length; j++) {
					FtpFileInfo fi = new FtpFileInfo();
						
					fi.setDirectory(directory);
					fi.setFilename(dir[j].getName());
					fi.setSize(dir[j].getSize());
					
					// Initially pass in date displayed in dir listing, the
					// extra call below will be to get the mtime value
					fi.setModifiedDate(dir[j].getTimestamp().getTime(), false);
					
					// Directories keep the listing timestamp. When the flag is set, each file
					// costs one extra modification-time request.
					if (dir[j].isDirectory() == true) {
						fi.setFileType(FtpFileTypeEnum.DIRECTORY);
					} else {
						fi.setFileType(FtpFileTypeEnum.FILE);
						
						// Extract mtime
						if (getExtractLastModifiedDate()) {
							String remoteName = directory + "/" + dir[j].getName();
							String remoteDate = itsFtp.getModificationTime(remoteName);
							if (Util.isBlank(remoteDate) == false) {
								// Text up to the first space is dropped; with no space, indexOf
								// gives -1 and the whole reply is parsed. The parsed time replaces
								// the listing date and is passed with true.
								remoteDate = remoteDate.substring(remoteDate.indexOf(" ") + 1);
								Date mTime = modTimeDateFormat.parse(remoteDate);
								fi.setModifiedDate(mTime,  true);
							}
						}
						
					}
					info[j] = fi;
				}
			}

		} catch (Exception e) {
			throw new FtpException(e, itsFtp.getReplyCode());
		}
		return info;
	}
	
    // * delete Implementation-specific
	public void delete(String remoteFile) throws FtpException, IOException {
		boolean ok = false;
		try {
			ok = itsFtp.deleteFile(remoteFile);
		} catch (Exception e) {
			throw new FtpException(e, itsFtp.getReplyCode());
		}
		if (!ok) {
			throw new FtpException("Failed to delete file " + remoteFile
					+ ": " +
					itsFtp.getReplyString() + ", FTP reply code = " + itsFtp.getReplyCode(), itsFtp.getReplyCode());
		}
	}

	// * get Implementation-specific
	public void get(String localDir, String remoteFile) throws FtpException, IOException {
		FileOutputStream fos = null;
		boolean ok = false;
		String localFilename = localDir + "/" + remoteFile;
		// The target must lie strictly inside localDir after normalising, and this is checked
		// before any file is opened. Path.startsWith compares whole elements. With localDir
		// /tmp/in, a remoteFile of ../x resolves to /tmp/x and is rejected. An empty name or .
		// resolves to /tmp/in itself and is rejected too.
		Path localBase = Paths.get(localDir + "/").toAbsolutePath().normalize();
		Path localTarget = Paths.get(localFilename).toAbsolutePath().normalize();
		if (!localTarget.startsWith(localBase) || localTarget.equals(localBase)) {
			throw new FtpException("Local file for " + remoteFile + " is outside directory " + localDir);
		}
		try {
			fos = new FileOutputStream(localTarget.toFile());
			ok = itsFtp.retrieveFile(remoteFile, fos);
			fos.close();
		} catch (Exception e) {
			try {
				fos.close();
			} catch (Exception e2) {
				// Ignore - just trying to clean up
			}
			throw new FtpException(e, itsFtp.getReplyCode());
		}
		if (!ok) {
			throw new FtpException("Failed to get file " + remoteFile
					+ ": " +
					itsFtp.getReplyString() + ", FTP reply code = " + itsFtp.getReplyCode(), itsFtp.getReplyCode());
		}
	}

	public boolean exists(String remoteDirectory,
			String remoteFileSpec) throws FtpException {
		boolean ok = false;
		try {
			// Lists the joined path itself, so a match on the name or a wildcard gives true, and
			// an empty or null listing gives false.
			FtpFileInfo[] files = dir(remoteDirectory + "/" + remoteFileSpec, null);
			if (files != null && files.length > 0) {
				// Checked - file exists
				ok = true;
			}
		} catch (Exception e) {
			throw new FtpException(e, itsFtp.getReplyCode());
		}
		return ok;
	}

	public boolean exists(FtpFileInfo ftpFile) throws FtpException, IOException {
		boolean ok = false;
		try {
			String remoteName = ftpFile.getDirectory() + "/" + ftpFile.getFilename();
			// A non-blank modification time counts as proof that the file exists, and it also
			// updates ftpFile's date. A blank reply gives false without throwing.
			String remoteDate = itsFtp.getModificationTime(remoteName);
			if (Util.isBlank(remoteDate) == false) {
				remoteDate = remoteDate.substring(remoteDate.indexOf(" ") + 1);
				Date mTime = modTimeDateFormat.parse(remoteDate);
				ftpFile.setModifiedDate(mTime,  true);
				ok = true;
			}
		} catch (Exception e) {
			throw new FtpException(e, itsFtp.getReplyCode());
		}
		return ok;
	}

    public void rename(String sourceFile, String destinationFile) throws FtpException {
		boolean ok = false;
		try {
			ok = itsFtp.rename(sourceFile, destinationFile);
		} catch (Exception e) {
			throw new FtpException(e, itsFtp.getReplyCode());
		}
		if (!ok) {
			throw new FtpException("Failed to rename file " + sourceFile + " to " + destinationFile
					+ ": " +
					itsFtp.getReplyString() + ", FTP reply code = " + itsFtp.getReplyCode(), itsFtp.getReplyCode());
		}
    }
}
