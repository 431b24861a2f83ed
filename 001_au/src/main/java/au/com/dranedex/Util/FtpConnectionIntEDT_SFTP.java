/*
 * Adapts an SSH file-transfer client to the connection operations of FtpConnectionIntBase: connect
 * builds and configures a new client, and every other method acts on that client, so connect must
 * run first. Failures from the library, reported as FTPException, are rethrown as FtpException
 * carrying the same reply code. Command and reply callbacks write debug lines tagged with the
 * connection id. Licence registration sits behind a static flag, so later connects skip it.
 */
package au.com.dranedex.Util;

import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.FTPFile;
import com.enterprisedt.net.ftp.FTPMessageListener;
import com.enterprisedt.net.ftp.FTPTransferType;
import com.enterprisedt.net.ftp.ssh.SSHFTPClient;
import com.enterprisedt.net.ftp.ssh.SSHFTPPublicKey;
import com.enterprisedt.net.ftp.ssh.SSHFTPValidator;
import com.enterprisedt.util.license.License;
import com.enterprisedt.util.proxy.ProxyType;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FtpConnectionIntEDT_SFTP extends FtpConnectionIntBase implements FTPMessageListener {
	
	private static Logger logger = LoggerFactory.getLogger(FtpConnectionIntEDT_SFTP.class);
	/**
	 * Replaced by each connect call; every other method dereferences it without a null check.
	 */
	private SSHFTPClient itsFtp;
	/**
	 * Shared by all instances and set after the first registration.
	 */
	private static boolean licenceDetailsAdded = false;

	@Override
	public void logCommand(String msg) {
		// Listener callback; the id prefix tells the log lines of separate connections apart.
		Util_Logger.debug(logger, "FTP COMMAND [" + getId() + "] - " + msg);
	}

	@Override
	public void logReply(String msg) {
		Util_Logger.debug(logger, "FTP REPLY [" + getId() + "] - " + msg);
	}
	
	/**
	 * Register the licence details for EnterpriseDT FTP
	 */
	private synchronized void setLicenceDetails() {
		if (!licenceDetailsAdded) {
			License.setLicenseDetails("licensee.example", "LICENCE-KEY-PLACEHOLDER");
			licenceDetailsAdded = true;
			Util_Logger.debug(logger, "Registered licence details for EnterpriseDT FTP component");
		}
	}
	
	@Override
	public String toString() {
		return getId();
	}
	
	/**
	 * Installed only when a known-hosts file is given; a host missing from that list is added with
	 * the key it presented and accepted.
	 */
	static class sFTPServerValidator extends SSHFTPValidator
	{
		private static Logger log = LoggerFactory.getLogger(sFTPServerValidator.class);
		
		@Override
		protected boolean validate(String host, SSHFTPPublicKey pk, boolean known)
		{
			boolean bValid = false;
			
			if (!known)
			{
				Util_Logger.info(log, "Adding '" + host + "' to known hosts");
				try
				{
					// A failure to store the host is logged, and the host is still accepted.
					addKnownHost(host, pk);					
				}
				catch (Exception ex)
				{
					// do not abort
					Util_Logger.errorNoRaise(logger, "Failed to add host '" + host + "' to known hosts: " + ex.getMessage(), ex);
				}
			}
			// valid unless another key is known for the host
			bValid = !known;
			return bValid;
		}
	}

	@Override
	public void connect(String host, Integer port, String user, String pwd, String account, String proxyHost, String proxyPort, int timeoutSecs, String connectMode, String id, String app, boolean extractLastModifiedDate, boolean hostValidation, String knownHostsFile, String keyFile, String certificateFile, boolean implicitFtps) throws Exception {

		setLicenceDetails();
		setId(id);
		setExtractLastModifiedDate(extractLastModifiedDate);
		
		itsFtp = new SSHFTPClient();
		
		itsFtp.setRemoteHost(host);
		if (port != null)
			itsFtp.setRemotePort(port);
		
		// Set on the client's default validator, before any replacement below.
		itsFtp.getValidator().setHostValidationEnabled(hostValidation);
		if (!Util.isBlank(proxyHost))
		{
			itsFtp.getProxySettings().setProxyAddress(proxyHost);
			// A proxy port that is not numeric throws NumberFormatException here, before any
			// connection is attempted.
			itsFtp.getProxySettings().setProxyPort(Integer.parseInt(proxyPort));
			itsFtp.getProxySettings().setProxyType(ProxyType.HTTP);
		}
		if (!Util.isBlank(knownHostsFile))
		{
			itsFtp.setValidator(new sFTPServerValidator());
			itsFtp.getValidator().loadKnownHosts(knownHostsFile);
		}
		
		// Seconds to milliseconds, so 30 becomes 30000.
		itsFtp.setTimeout(timeoutSecs * 1000);
		
		// Without a key file, user and password authenticate; otherwise the key file path is
		// passed along with user and password.
		if (Util.isBlank(keyFile))
			itsFtp.setAuthentication(user, pwd);
		else
			itsFtp.setAuthentication(keyFile, user, pwd);
		
		itsFtp.setId(app);
		
		// Runs last so host, port, proxy, validator, timeout, authentication and id are all
		// applied beforehand.
		itsFtp.connect();
	}
	
	@Override
	public void disconnect() throws FtpException, IOException {
		try {
			itsFtp.quit();
		}
		catch (FTPException ex) {
			throw new FtpException(ex, ex.getReplyCode());
		}
	}

	@Override
	public boolean isConnected() {
		boolean ok = false;
		try {
			Util_Logger.debug(logger, "Testing FTP connection " + itsFtp.toString());
			// The keep-alive exchanges traffic with the server, so a dropped link raises here; any
			// exception leaves the result false.
			itsFtp.keepAlive();
			ok = itsFtp.connected();
		}
		catch (Exception ex) {
			// do nothing, connection must be closed
		}
		return ok;		
	}
	
	@Override
	public void setBandwidthThrottle(int bytesPerSec) {
		itsFtp.setMaxTransferRate(bytesPerSec);
	}

	@Override
	public void resetBandwidthThrottle() {
		itsFtp.setMaxTransferRate(-1);
	}
	
	@Override
	public void setTransferBufferSize(int bytes) {
		itsFtp.setTransferBufferSize(bytes);
	}

	@Override
	public void chdirImp(String directory) throws FtpException, IOException {
		try {
			itsFtp.chdir(directory);
		}
		catch (FTPException ex) {
			throw new FtpException(ex, ex.getReplyCode());
		}		
	}

	@Override
	public void mkdir(String directory) throws FtpException, IOException {
		try {
			itsFtp.mkdir(directory);
		}
		catch (FTPException ex) {
			throw new FtpException(ex, ex.getReplyCode());
		}		
	}

	@Override
	public void setType(String transferMode) throws FtpException, IOException {
		// Only "binary" is accepted, in any letter case; every other mode throws, and a null mode
		// throws NullPointerException.
		if (transferMode.equalsIgnoreCase("binary"))
			itsFtp.setType(FTPTransferType.BINARY);
		else
			throw new FtpException("Unknown FTP transfer mode " + transferMode);
	}

	@Override
	public void put(String localFile, String remoteFile) throws FtpException, IOException {
		try {
			itsFtp.put(localFile, remoteFile);
		}
		catch (FTPException ex) {
			throw new FtpException(ex, ex.getReplyCode());
		}
	}

	@Override
	public FtpFileInfo[] dir(String directory, String subdirectory) throws FtpException, IOException, ParseException {
		// Stays null when the listing returns null; otherwise the array holds one entry per listed
		// item, in listing order.
		FtpFileInfo[] info = null;
		try {
			// With directory "/in" and subdirectory "a" the listing path is "/in/a"; a blank
			// subdirectory lists "/in" itself.
			String path = directory;
			if (!Util.isBlank(subdirectory)) {
				path += "/" + subdirectory;
			}
			
			FTPFile[] files = itsFtp.dirDetails(path);
			if (files != null) {
				info = new FtpFileInfo[files.length];
				for (int i=0; i<files.length; i++) {
					FtpFileInfo fi = new FtpFileInfo();
					// Each entry records the base directory, not the joined listing path.
					fi.setDirectory(directory);
					fi.setFilename(files[i].getName());
					fi.setSize(files[i].size());
					// The listing's date is stored with flag false; for files it may be replaced
					// below by a separate modtime query stored with flag true.
					fi.setModifiedDate(files[i].lastModified(), false);
					if (files[i].isDir()) {
						fi.setFileType(FtpFileTypeEnum.DIRECTORY);
					} else {
						fi.setFileType(FtpFileTypeEnum.FILE);
						if (getExtractLastModifiedDate())
							fi.setModifiedDate(itsFtp.modtime(directory + "/" + files[i].getName()), true);
					}
					info[i] = fi;
				}				
			}			
		}
		catch (FTPException ex) {
			throw new FtpException(ex, ex.getReplyCode());
		}
		return info;
	}

	@Override
	public void delete(String path) throws FtpException, IOException {
		try {
			itsFtp.delete(path);
		}
		catch (FTPException ex) {
			throw new FtpException(ex, ex.getReplyCode());
		}		
	}

	@Override
	public void get(String remoteFile, String localFile) throws FtpException, IOException {
		try {
			itsFtp.get(remoteFile, localFile);
		}
		catch (FTPException ex) {
			throw new FtpException(ex, ex.getReplyCode());
		}		
	}

	@Override
	public boolean exists(String path, String filename) throws FtpException, IOException {
		boolean exists = false;
		try {
			// Changing directory persists on the client, so later relative paths resolve against
			// this directory.
			itsFtp.chdir(path);
			exists = itsFtp.exists(filename);
		}
		catch (FTPException ex) {
			throw new FtpException(ex, ex.getReplyCode());
		}		
		return exists;
	}
	
	@Override
	public boolean exists(FtpFileInfo info) throws FtpException, IOException {
		boolean exists = false;
		try {
			itsFtp.chdir(info.getDirectory());
			// A date result marks the file as present and copies that date into the caller's info
			// object.
			Date modifieddate = itsFtp.modtime(info.getFilename());
			if (modifieddate != null) {
				info.setModifiedDate(modifieddate, true);
				exists = true;
			}
		}
		catch (FTPException ex) {
			// Reply code 550 is taken as file not found and yields false; any other code is
			// rethrown.
			if (ex.getReplyCode() != 550)
				throw new FtpException(ex, ex.getReplyCode());
		}
		return exists;
	}

	@Override
	public void rename(String from, String to) throws FtpException, IOException {
		try {
			itsFtp.rename(from, to);
		}
		catch (FTPException ex) {
			throw new FtpException(ex, ex.getReplyCode());
		}		
	}
}
