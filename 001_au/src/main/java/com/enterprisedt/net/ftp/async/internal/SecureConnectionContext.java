package com.enterprisedt.net.ftp.async.internal;

import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.Protocol;
import com.enterprisedt.net.ftp.internal.ConnectionContext;
import com.enterprisedt.net.ftp.ssh.SSHAuthPrompt;
import com.enterprisedt.net.ftp.ssh.SSHAuthenticationType;
import com.enterprisedt.net.ftp.ssh.SSHFTPClient;
import com.enterprisedt.net.ftp.ssh.SSHFTPValidator;
import com.enterprisedt.net.ftp.ssl.SSLFTPCertificateStore;
import com.enterprisedt.net.ftp.ssl.SSLFTPCipherSuite;
import com.enterprisedt.net.ftp.ssl.SSLFTPSecurityMechanism;
import com.enterprisedt.net.ftp.ssl.SSLFTPValidator;
import com.enterprisedt.net.j2ssh.transport.publickey.SshPrivateKeyFile;
import com.enterprisedt.net.puretls.SSLContext;
import com.enterprisedt.util.proxy.ProxySettings;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.PrivateKey;
import java.security.cert.Certificate;

/**
 * Class used by client to determine how to configure connection
 * and which features to use
 * 
 *
 */
public class SecureConnectionContext extends ConnectionContext {
    
    // TASK TRANSFER PROPERTIES
    private String localDirectory, remoteDirectory;
    private String initialRemoteDirectory;
    
    // FILE TRANSFER PROPERTIES
    private int minTransferNotifyPeriod = 500;
    private int maxTransferRate = -1;
    private boolean compressionPreferred = false;
    private boolean transferIntegrityCheck = false;
    
    /** 
     * Enable sleep after reading a certain number of bytes
     */
    private boolean sleepEnabled = false;
    
    /** 
     * Count to read before sleeping 
     */
    private int countBeforeSleep = 100;
    
    /** 
     * Time to sleep
     */
    private int sleepTime = 60;
    
    
    // CONNECTION PROPERTIES
    private Protocol protocol = Protocol.FTP;
    private boolean serverValidationEnabled = false;
    private boolean keepAliveEnabled = true;
    private boolean connected = false;
    
    // SSL-FTP PROPERTIES
    private SSLFTPCertificateStore sslServerValidationCertificates = new SSLFTPCertificateStore();    

    /**
     * Public certificate of client
     */
    private Certificate clientCertificate;

    /**
     * Private key of client
     */
    private PrivateKey clientPrivateKey;

    /**
     * Location of PKCS12 file that has client certificate and private key
     */
    private String clientCertificatePath;

    /**
     * Passphrase of PKCS12 file
     */
    private String clientCertificatePassphrase;
        
    /**
     * Whether non-CA certs can issue certificates or not
     */
    private boolean allowBasicConstraintsNonCA = false;
        
    /**
     * Forces client to proactively switch out of encryption 
     * prior to first transfer.
     */
    private boolean startWithClearDataChannels = false;
    
    private boolean disableSessionResumption = false;
    private boolean disableWaitOnClose = true;
    private boolean disableSslClosure = false;
    private boolean ssl3Disabled = true;
    /**
     * 770 is 0x0302 and 771 is 0x0303, the defaults named in the setMinSSLVersion and
     * setMaxSSLVersion javadocs. The setters do not check that min stays below max.
     */
    private int minSslVersion = 770;
    private int maxSslVersion = 771;
    private SSLFTPSecurityMechanism securityMechanism = SSLFTPSecurityMechanism.AUTH_TLS;

    /**
     * Null means no explicit choice; getEnabledCipherSuites fills it from the PureTLS policy on
     * first read.
     */
    private SSLFTPCipherSuite[] enabledCipherSuites;
    
    private boolean disableWaitForChannelClose = true; 
    
    // ----------------------------------------------------------------------
    // SSH-FTP PROPERTIES
    private SSHFTPValidator sshServerValidator = new SSHFTPValidator();
    private String privateKeyFile;
    private byte[] privateKeyBytes;
    private String privateKeyFilePassphrase = "";
    private int maxPacketSize = 32648;
    private SSHAuthenticationType sshAuthenticationType = SSHAuthenticationType.PASSWORD;
    private SSHAuthPrompt[] sshAuthPrompts;
    /**
     * Created with the context; no setter replaces it, and getSSHFTPClient hands out this
     * instance.
     */
    private SSHFTPClient sshFtpClient = new SSHFTPClient();
    private boolean compressionDelayed = false;

    private boolean parallelWriteMode = true;
    private String remoteEol;
    private boolean useUnencryptedCommands = false;

    private ProxySettings proxySettings;

    private String[] serverCommonNames = null;

    private SSLFTPValidator sslValidator = null;

	private boolean changeIntoPathDirectory = true;
	
    private boolean disableChModAfterPut = false;

    private boolean checkDirReadableForChDir = true;
	
	private boolean disableChModAfterCreateDir = false;

	/**
	 * Kept as a string; setUmask stores any value without checking the four-digit form.
	 */
	private String umask = "0022";

    /* (non-Javadoc)
     * @see com.enterprisedt.net.ftp.internal.ConnectionContext#clone()
     */
    @Override
    public Object clone() {
        // Adds no copying of its own beyond the superclass clone.
        return super.clone();
    }
    
    /**
     * Check if connected status = state
     * 
     * @param state
     * @throws FTPException  if connected status differs from state
     */
    public void checkConnection(boolean state) throws FTPException 
    {
        // true requires an existing connection and false requires none. Only the mismatched case
        // throws; the matching case returns without effect.
        if (state && !isConnected())
            throw new FTPException("The file transfer client has not yet connected to " +
            		"the server.  The requested action cannot be performed until after " +
            		"a connection has been established.");
        else if (!state && isConnected())
            throw new FTPException("The file transfer client has already been connected " +
            		"to the server.  The requested action must be performed before a " +
            		"connection is established.");
    }

    
    
    /**
     * For the synchronized getter and setter pairs, a value set on one thread is seen by another
     * that calls the getter.
     */
    public synchronized ProxySettings getProxySettings() {
		return proxySettings;
	}

	public synchronized void setProxySettings(ProxySettings proxySettings) {
		this.proxySettings = proxySettings;
	}
    
    // CONNECTION ACCESSOR METHODS
    
    public synchronized void setProtocol(Protocol protocol) {
    	// The old protocol is kept so the current port can be judged against its standard port.
    	Protocol oldProtocol = this.protocol;
    	this.protocol = protocol;
    	
        // only switch the port if it is the default port of the old protocol
        boolean defaultPortInUse = false;
        // The port follows the protocol only while it still holds the old protocol's standard
        // port. For example, FTP on 21 switched to SFTP becomes 22, and FTPS_IMPLICIT on 990
        // switched to FTP becomes 21, while a custom port such as 2121 is kept. FTP and
        // FTPS_EXPLICIT share 21, so switching between them leaves the port unchanged.
        if (oldProtocol.equals(Protocol.SFTP) && getRemotePort() == 22) {
            defaultPortInUse = true;
        } else if (oldProtocol.equals(Protocol.FTPS_IMPLICIT) && getRemotePort() == 990) {
            defaultPortInUse = true;
        } else if ((oldProtocol.equals(Protocol.FTPS_EXPLICIT) || oldProtocol.equals(Protocol.FTP)) &&
                (getRemotePort() == 21)) 
        {
            defaultPortInUse = true;
        }
    	
        // A new protocol outside these four keeps whatever port is set.
        if (defaultPortInUse) {
            if (protocol.equals(Protocol.SFTP)) {
                setRemotePort(22);
            } else if (protocol.equals(Protocol.FTPS_IMPLICIT)) {
                setRemotePort(990);
            } else if (protocol.equals(Protocol.FTPS_EXPLICIT) || 
            			  protocol.equals(Protocol.FTP)) {
                setRemotePort(21);
            } 
        }    	
    }
    
    public synchronized Protocol getProtocol() {
        return protocol;
    }
    
    public boolean changeIntoPathDirectory() {
        return changeIntoPathDirectory;
    }

    public void setChangeIntoPathDirectory(boolean changeIntoPathDirectory) {
        this.changeIntoPathDirectory = changeIntoPathDirectory;
    }

    public synchronized void setServerValidationEnabled(boolean enabled) {
        this.serverValidationEnabled = enabled;
    }    
    
    public synchronized boolean isServerValidationEnabled() {
        return this.serverValidationEnabled;
    } 
    
    public synchronized void setKeepAliveEnabled(boolean enabled) {
        this.keepAliveEnabled = enabled;
    }      
    
    public synchronized boolean isKeepAliveEnabled() {
        return this.keepAliveEnabled;
    }    
    
    public synchronized String getInitialRemoteDirectory() {
        return this.initialRemoteDirectory;
    }
    
    public synchronized void setInitialRemoteDirectory(String initialRemoteDirectory) {
        this.initialRemoteDirectory = initialRemoteDirectory;
    }    

    public synchronized boolean isConnected() {
        return connected;
    }
    
    /**
     * checkConnection decides from this flag alone, so it must be kept in step with the real
     * connection state.
     */
    public synchronized void setConnected(boolean connected) {
        this.connected = connected;
    }    
    
    // TASK TRANSFER ACCESSOR METHODS

    public synchronized void setLocalDirectory(String localDirectory) {
        this.localDirectory = localDirectory;
    }    
    
    public synchronized void setRemoteDirectory(String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
    }   
    
    public synchronized String getLocalDirectory() {
        return localDirectory;
    }
    
    public synchronized String getRemoteDirectory() {
        return remoteDirectory;
    } 
        
    /**
     * Get the minimum interval between transfer updates to callback observers
     * 
     * @return  minimum interval in milliseconds
     */
    public synchronized int getMinTransferNotifyPeriod() {
        return minTransferNotifyPeriod;
    }

    /**
     * Set the minimum interval between transfer updates to callback observers
     * 
     * @param millisecs minimum interval in milliseconds
     */
    public synchronized void setMinTransferNotifyPeriod(int millisecs) {
        // Default is 500 ms; the value is stored without range checks.
        this.minTransferNotifyPeriod = millisecs;
    }
    
    /**
     * Sets the throughput threshold (in bytes / sec) for FTP transfers after
     * which the transfer rate will be throttled down.
     * @param thresholdBytesPerSecond throughput per second before rate is limited
     */
    public void setMaxTransferRate(int thresholdBytesPerSecond)
    {
        // Stored exactly as given; no range check is applied here.
        maxTransferRate = thresholdBytesPerSecond;
    }

    /**
     * Max number of bytes per sec during data transfer
     * @return threshold before transfer throttled
     */
    public int getMaxTransferRate()
    {
        return maxTransferRate;
    }
    
    /**
     * Returns true if compressed data transfer is preferred by user.
     * 
     * @return true if using compressed transfer is preferred
     */
    public synchronized boolean isCompressionPreferred()
    {
        return compressionPreferred;
    }
    
    /**
     * Set whether the user prefers to use compressed transfers
     * 
     * @param enabled if true, compressed transfer is preferred
     */
    public synchronized void setCompressionPreferred(boolean enabled)
    {
        this.compressionPreferred = enabled;
    }
    
    /**
     * Whether integrity check during transfer should be performed
     * 
     * @return true if check should be done
     */
    public synchronized boolean isTransferIntegrityCheck() {
        return transferIntegrityCheck;
    }

    /**
     * Set whether integrity check during transfer should be performed
     * 
     * @param check     true if integrity check should be done, false otherwise
     */
    public synchronized void setTransferIntegrityCheck(boolean check) {
        transferIntegrityCheck = check;
    }

    /**
     * Get the count read before sleeping 
     * i.e. extreme throughput limiting
     * 
     * @return count before sleep
     */
    public synchronized int getCountBeforeSleep() {
        return countBeforeSleep;
    }


    /**
     * Set the count read before sleeping 
     * i.e. extreme throughput limiting
     * 
     * @param countBeforeSleep count before sleep
     */
    public synchronized void setCountBeforeSleep(int countBeforeSleep) {
        this.countBeforeSleep = countBeforeSleep;
    }

    /**
     * Is sleep enabled or not
     * 
     * @return true if sleep is enabled, false otherwise
     */
    public synchronized boolean isSleepEnabled() {
        return sleepEnabled;
    }

    /**
     * Enable sleep, used to limit throughput during extended
     * FTP operations. 
     * 
     * @param enabled true if sleep is enabled, false otherwise
     */
    public synchronized void setSleepEnabled(boolean enabled) {
        sleepEnabled = enabled;
    }


    /**
     * Get amount of time to sleep during extended
     * FTP operations. 
     * 
     * @return sleep time
     */
    public synchronized int getSleepTime() {
        return sleepTime;
    }


    /**
     * Set amount of time to sleep during extended
     * FTP operations. 
     * 
     * @param sleepTime sleep time
     */
    public synchronized void setSleepTime(int sleepTime) {
        this.sleepTime = sleepTime;
    }
    
	// ----------------------------------------------------------------------
	// SSL-FTP PROPERTY ACCESSOR METHODS
    public void loadSSLServerValidation(String rootCertificatesPath) throws FileNotFoundException, IOException {
    	// Imports into the store this context already holds; the store object itself is not
    	// replaced.
    	this.sslServerValidationCertificates.importCertificates(rootCertificatesPath);
    }
    
    public synchronized SSLFTPCertificateStore getSSLServerValidationCertificates() {
    	// Returns the live store, so changes made through it apply to this context.
    	return this.sslServerValidationCertificates;
    }
    
    /**
     * Get public certificate of client.
     * 
     * @return  public certificate of client
     */
    public synchronized Certificate getClientCertificate() {
        return clientCertificate;
    }

    /**
     * Set public certificate of client.
     * 
     * @param   clientCertificate   public certificate of client
     */
    public synchronized void setClientCertificate(Certificate clientCertificate) {
        this.clientCertificate = clientCertificate;
    }

    /**
     * Get private key of client.
     * 
     * @return  private key of client
     */
    public synchronized PrivateKey getClientPrivateKey() {
        return clientPrivateKey;
    }

    /**
     * Set private key of client.
     * 
     * @param   clientPrivateKey private key of client
     */
    public synchronized void setClientPrivateKey(PrivateKey clientPrivateKey) {
        this.clientPrivateKey = clientPrivateKey;
    }
    
    /**
     * Get PKCS12 file that stores the client certificate and private key
     * @return full path to PKCS12 file
     */
    public synchronized String getClientCertificatePath() {
        return clientCertificatePath;
    }
    /**
     * Set PKCS12 file that stores the client certificate and private key
     * @param clientCertificatePath   full path to PKCS12 file
     */
    public synchronized void setClientCertificatePath(String clientCertificatePath) {
        this.clientCertificatePath = clientCertificatePath;
    }
    
    /**
     * Get Passphrase of PKCS12 file that holds client certificate and private key
     * 
     * @return passphrase to open PKCS12 file
     */
    public synchronized String getClientCertificatePassphrase() {
        return this.clientCertificatePassphrase;
    }
    /**
     * Set passphrase of PKCS12 file.
     * @param clientCertificatePassphrase Passphrase of PKCS12 file
     */
    public synchronized void setClientCertificatePassphrase(String clientCertificatePassphrase) {
        this.clientCertificatePassphrase = clientCertificatePassphrase;
    }

    /**
     * Should we allow non-CA certs to issue certificates?
     * 
     * @return true if non-CA certs should be allowed to
     */
    public synchronized boolean isAllowBasicConstraintsNonCA() {
        return allowBasicConstraintsNonCA;
    }

    /**
     * Set whether we should we allow non-CA certs to issue certificates?
     * 
     * @param allowBasicConstraintsNonCA    true if we should allowed
     */
    public synchronized void setAllowBasicConstraintsNonCA(
            boolean allowBasicConstraintsNonCA) {
        this.allowBasicConstraintsNonCA = allowBasicConstraintsNonCA;
    }

    /**
     * Whether client should switch out of TLS prior to a data transfer (default
     * false.)  
     * 
     * @return  true if client should switch out of TLS prior to a data transfer
     */
    public synchronized boolean isStartWithClearDataChannels() {
        return startWithClearDataChannels;
    }

    /**
     * Set whether client should switch out of TLS prior to a data transfer (default
     * false.)  
     * 
     * @param startWithClearDataChannels    true if client should switch out of TLS prior to a data transfer
     */
    public synchronized void setStartWithClearDataChannels(
            boolean startWithClearDataChannels) {
        this.startWithClearDataChannels = startWithClearDataChannels;
    }

    /**
     * Whether session resumption is disabled.  By default it is enabled.
     * @return true if session resumption is disabled
     */
    public synchronized boolean isDisableSessionResumption() {
        return disableSessionResumption;
    }

    /**
     * Set whether session resumption is disabled.  By default it is enabled.
     * @param disableSessionResumption true to disable session resumption
     */
    public synchronized void setDisableSessionResumption(
            boolean disableSessionResumption) {
        this.disableSessionResumption = disableSessionResumption;
    }

    /**
     * Whether waiting on close for the server to shutdown ssl is disabled
     * 
     * @return true if client should not wait on close for server to shutdown ssl
     */
    public synchronized boolean isDisableWaitOnClose() {
        return disableWaitOnClose;
    }

    /**
     * Set whether waiting on close for the server to shutdown ssl is disabled
     * 
     * @param disableWaitOnClose    true if client should not wait on close for server to shutdown ssl
     */
    public synchronized void setDisableWaitOnClose(boolean disableWaitOnClose) {
        this.disableWaitOnClose = disableWaitOnClose;
    }

    /**
     * Whether ssl closure during file transfer is disabled.
     * @return whether ssl closure during file transfer is disabled.
     */
    public synchronized boolean isDisableSSLClosure() {
        return disableSslClosure;
    }

    /**
     * Set whether ssl closure during file transfer is disabled.
     * @param disableSslClosure The disableSslClosure to set.
     */
    public synchronized void setDisableSSLClosure(boolean disableSslClosure) {
        this.disableSslClosure = disableSslClosure;
    }
    
    /**
     * Whether SSL 3.0 is disabled.  Default is true.
     * @param disable 
     */
    public synchronized void disableSSL3(boolean disable) {
        this.ssl3Disabled = disable;
    }
    
    /**
     * Is SSL 3.0 disabled
     * @return true is SSL 3.0 is disabled
     */
    public synchronized boolean isSSL3Disabled() {
        return ssl3Disabled;
    }

    /**
     * Get the lowest SSL version to be negotiated
     */
    public synchronized int getMinSSLVersion() {
        return minSslVersion;
    }
    /**
     * Set the lowest version of SSL to be negotiated.
     * @param minSSLVersion The lowest version of SSL(TLS) to be negotiated. 
     *        By default this is set to 0x0302 (TLS 1.1).
     */
    public synchronized void setMinSSLVersion(int minSSLVersion) {
        this.minSslVersion = minSSLVersion;
    }

    /**
     * Get the highest SSL version to be negotiated
     * @return The highest version of SSL(TLS) to be negotiated.
     */
    public synchronized int getMaxSSLVersion() {
        return maxSslVersion;
    }
    
    /**
     * Sets the highest version of SSL to be negotiated.
     * @param maxSSLVersion The highest version of SSL(TLS) to be negotiated. 
     *        By default this is set to 0x0303 (TLS 1.2).
     */
    public synchronized void setMaxSSLVersion(int maxSSLVersion) {
        this.maxSslVersion = maxSSLVersion;
    }

    /**
     * Get the chosen security mechanism (AUTH TLS or AUTH SSL).
     *  
     * <BR>Default is AUTH TLS.
     * 
     * @return  SSLFTPSecurityMechanism.AUTH_TLS or SSLFTPSecurityMechanism.AUTH_SSL
     * 
     * @see com.enterprisedt.net.ftp.ssl.SSLFTPSecurityMechanism
     */
    public synchronized SSLFTPSecurityMechanism getSecurityMechanism() {
        return securityMechanism;
    }
    /**
     * Set the chosen security mechanism (AUTH TLS or AUTH SSL).
     * 
     * <BR>Default is AUTH TLS.
     * 
     * @param securityMechanism SSLFTPSecurityMechanism.AUTH_TLS or 
     *                          SSLFTPSecurityMechanism.AUTH_SSL 
     *                          (by default it is set to AUTH TLS)
     * 
     * @see com.enterprisedt.net.ftp.ssl.SSLFTPSecurityMechanism
     */
    public synchronized void setSecurityMechanism(SSLFTPSecurityMechanism securityMechanism) {
        this.securityMechanism = securityMechanism;
    }

    /**
     * Get the enabled cipher suites - if the cipher suites have not been set by the user, the
     * default ones that are supported by PureTLS are used. These are returned, and not null.
     * @return the enabled cipher suites
     */
    public synchronized SSLFTPCipherSuite[] getEnabledCipherSuites() {
        // Null covers both a never-set value and a reset via setEnabledCipherSuites(null). The
        // defaults are then built once and cached, so later calls skip the policy lookup.
        if (enabledCipherSuites == null) {
            // configure enabled cipher suites
            SSLContext context = new SSLContext();
            // One SSLFTPCipherSuite per policy suite id, in policy order, so the array length
            // equals the policy's suite count.
            int[] suites = context.getPolicy().getCipherSuites();
            enabledCipherSuites = new SSLFTPCipherSuite[suites.length];
            for (int i = 0; i < suites.length; i++) {
                enabledCipherSuites[i] = SSLFTPCipherSuite.getCipherSuite(suites[i]);
            }
        }
        
        // The internal array is returned, so writing into it changes the suites this context uses.
        return enabledCipherSuites;
    }
    /**
     * Sets the cipher suite(s) to be used for this 
     *        connection. if a null is passed in, the PureTLS defaults are used.
     * @param enabledCipherSuites
     */
    public synchronized void setEnabledCipherSuites(SSLFTPCipherSuite[] enabledCipherSuites) {
        // Stores the array itself; passing null makes the next getEnabledCipherSuites rebuild the
        // defaults.
        this.enabledCipherSuites = enabledCipherSuites;
    }

    /**
     * Check compatibility with supplied connection context
     * 
     * @param other     connection context to compare with
     * @throws FTPException  if not compatible
     */
    public synchronized void checkCompatible(SecureConnectionContext other) throws FTPException
    {
        // Only protocol and remote host are compared. Port, credentials and every other setting
        // may differ and still pass.
        if (!getProtocol().equals(other.getProtocol()))
            throw new FTPException("Protocol mismatch (" + 
                    getProtocol().toString() + "!=" + other.getProtocol().toString() + ")");
        
        if (!getRemoteHost().equals(other.getRemoteHost()))
            throw new FTPException("Host mismatch (" + 
                    getRemoteHost() + "!=" + other.getRemoteHost() + ")");    
    }
    
	// ----------------------------------------------------------------------

	// SSH-FTP PROPERTY ACCESSOR METHODS
    public synchronized void loadSSHServerValidation(String knownHostsPath) throws FileNotFoundException, IOException {
        // Loads into whichever validator is held now.
        this.sshServerValidator.loadKnownHosts(knownHostsPath);
    }
    
    public synchronized SSHFTPValidator getSSHServerValidator() {
        return this.sshServerValidator;
    }
    
    public void setSSHServerValidator(SSHFTPValidator val) {
    	// Replaces the validator outright. Known hosts loaded earlier and the ports-in-known-hosts
    	// setting belonged to the old instance and no longer apply here.
    	this.sshServerValidator = val;
    }

    public boolean isParallelWriteMode() {
        return parallelWriteMode;
    }

    public void setParallelWriteMode(boolean parallelWriteMode) {
        this.parallelWriteMode = parallelWriteMode;
    }

    public synchronized boolean isDisableWaitForChannelClose() {
        return disableWaitForChannelClose;
    }

    public synchronized void setDisableWaitForChannelClose(
            boolean disableWaitForChannelClose) {
        this.disableWaitForChannelClose = disableWaitForChannelClose;
    }

    public boolean checkDirReadableForChDir() {
        return checkDirReadableForChDir;
    }

    public void setCheckDirReadableForChDir(boolean checkDirReadableForChDir) {
        this.checkDirReadableForChDir = checkDirReadableForChDir;
    }
   

    public synchronized boolean isDisableChModAfterPut() {
        return disableChModAfterPut;
    }

    public synchronized void setDisableChModAfterPut(boolean disableChmodAfterPut) {
        disableChModAfterPut = disableChmodAfterPut;
    }
    
    public synchronized boolean isDisableChModAfterCreateDir() {
        return disableChModAfterCreateDir;
    }

    public synchronized void setDisableChModAfterCreateDir(boolean disableChmodAfterCreateDir) {
        disableChModAfterCreateDir = disableChmodAfterCreateDir;
    }

    /**
     * Returns the file location of the private key file used for SSH public key 
     * authentication
     */
    public synchronized String getPrivateKeyFile() {
        return privateKeyFile;
    }
    
    /**
     * Set the file location of the private key file used for SSH public key 
     * authentication.
     * @param privateKeyFile The privateKeyFile to set.
     * @throws FTPException 
     */
    public synchronized void setPrivateKeyFile(String privateKeyFile) throws FTPException {
        try {
            // The key is parsed before any field changes, and privateKeyFile is assigned only
            // after parsing succeeds. A bad or unreadable file therefore leaves both the path and
            // the key bytes as they were. The bytes stored are the parser's getBytes output.
            this.privateKeyBytes = SshPrivateKeyFile.parse(new File(privateKeyFile)).getBytes();
            this.privateKeyFile = privateKeyFile;
        }
        catch (IOException ex) {
            // Only the IOException message is carried into the FTPException.
            throw new FTPException(ex.getMessage());
        }
    }
    
    /**
     * Get an input stream that wraps the private key data.
     * @return The input stream wrapped for the private key data.
     */
    public InputStream getPrivateKeyInputStream() {
        // Each call builds a fresh stream over the same bytes, so every caller reads the whole key
        // from the start. Returns null when no key has been set.
        if (this.privateKeyBytes != null)
            return new ByteArrayInputStream(this.privateKeyBytes);
        return null;
    }
    
    /**
     * Set the input stream which wraps the private key data and 
     * used by SSH private key authentication. 
     * @param privateKeyInputStream Input stream wrapper for private key data. 
     * @throws FTPException 
     */
    public void setPrivateKeyInputStream(InputStream privateKeyInputStream) throws FTPException {
        try {
            // Replaces the key bytes but leaves privateKeyFile unchanged, so getPrivateKeyFile can
            // name a file whose key is no longer the one in use. On a parse failure the previous
            // bytes stay.
            this.privateKeyBytes = SshPrivateKeyFile.parse(privateKeyInputStream).getBytes();
        }
        catch (IOException ex) {
            throw new FTPException(ex.getMessage());
        }
    }
    
    /**
     * Get the byte array containing the private key data.
     * @return The byte array containing the private key data.
     */
    public byte[] getPrivateKeyBytes() {
        // Returns the internal array, so changes to it alter the key later handed out by
        // getPrivateKeyInputStream.
        return privateKeyBytes;
    }
    
    /**
     * Set the private key data used by the SSH private key authentication
     * @param privateKeyBytes   The SSH private key data.
     * @throws FTPException 
     */
    public void setPrivateKeyBytes(byte[] privateKeyBytes) throws FTPException {
        try {
            // Same rules as setPrivateKeyInputStream: the bytes are parsed before storing, the
            // previous bytes are kept on failure, and privateKeyFile is not touched.
            this.privateKeyBytes = SshPrivateKeyFile.parse(privateKeyBytes).getBytes();
        }
        catch (IOException ex) {
            throw new FTPException(ex.getMessage());
        }
    }
    
    /**
     * Returns the passphrase used by the private key
     */
    public synchronized String getPrivateKeyFilePassphrase() {
        return privateKeyFilePassphrase;
    }
    
    /**
     * Set the passphrase used by the private key (if applicable)
     * 
     * @param privateKeyFilePassphrase The privateKeyFilePassphrase to set.
     */
    public synchronized void setPrivateKeyFilePassphrase(String privateKeyFilePassphrase) {
        this.privateKeyFilePassphrase = privateKeyFilePassphrase;
    }
    
    /**
     * Get the maximum packet size to be negotiated. Default is 32648
     * @return The maxPacketSize.
     */
    public synchronized int getMaxPacketSize() {
        return maxPacketSize;
    }
    
    /**
     * Set the maximum packet size that will be negotiated while logging in.
     * @param maxPacketSize The maximum packet size to be negotiated.
     */
    public synchronized void setMaxPacketSize(int maxPacketSize) {
        this.maxPacketSize = maxPacketSize;
    }
    
    /**
     * Gets the type of authentication that is supported
     * @return The type of authentication requested by the user.
     */
    public synchronized SSHAuthenticationType getSSHAuthenticationType() {
        return sshAuthenticationType;
    }
    
    /**
     * Sets the type of authentication to be used.
     * @param sshAuthenticationType The authentication type requested.
     */
    public synchronized void setSSHAuthenticationType(SSHAuthenticationType sshAuthenticationType) {
        this.sshAuthenticationType = sshAuthenticationType;
    }
    
    /**
     * Returns the allowed keyboard interactive authentication methods
     * @return The keyboard interactive authentication methods.
     */
    public synchronized SSHAuthPrompt[] getSSHAuthPrompts() {
        return this.sshAuthPrompts;
    }
    
    /**
     * Sets the allowed authentication prompts
     * @param prompts The authentication prompts allowed.
     */
    public synchronized void setSSHAuthPrompts(SSHAuthPrompt[] prompts) {
        // The array is stored as given, so later changes to it by the caller show through the
        // getter.
        this.sshAuthPrompts = prompts;
    }
    
    /**
     * Get the umask. Default is "0022".
     * @return The umask
     */
    public synchronized String getUmask() {
        return umask;
    }
    
    /**
     * Set the umask that is used to create the directories.
     * @param umask A 4-digit string
     */
    public synchronized void setUmask(String umask) {
        this.umask = umask;
    }
    
    /**
     * Returns the SSH-FTP client.
     * @return Returns the sshFtpClient.
     */
    public SSHFTPClient getSSHFTPClient() {
        return sshFtpClient;
    }
    
    /**
     * Tells whether the compression support has to be delayed until user explicitly
     * enables this and/or requests for a file transfer. Default is false.
     * @return Returns whether compression support will be enabled only on an explicit request.
     */
    public synchronized boolean isCompressionDelayed() {
        return this.compressionDelayed;
    }
    
    /**
     * Set this if compression support needs to be enabled dynamically
     * @param delayed True if compression capabilities are enabled only when the user needs to.
     */ 
    public synchronized void setCompressionDelayed(boolean delayed) {
        this.compressionDelayed = delayed;
    }

    
    /**
     * Tells whether port information will be included in .ssh/known_hosts.
     * @return Returns whether port information will be included in .ssh/known_hosts.
     */
    public synchronized boolean isPortsInKnownHosts() {
        // Delegates to the current SSH validator, so this setting lives on that object and is lost
        // if the validator is replaced.
        return this.sshServerValidator.isPortsInKnownHosts();
    }
    
    /**
     * Sets whether port information should be included in .ssh/known_hosts.
     * 
     * @param include True if port information is to be included.
     */
    public synchronized void setPortsInKnownHosts(boolean include) {
        this.sshServerValidator.setPortsInKnownHosts(include);
    }  
    
    /**
     * Set the EOL supported by the server.
     * 
     * @param eol the remote EOL
     */
    public synchronized void setRemoteEOL(String eol) {
        this.remoteEol = eol;
    }
    
    /**
     * Gets the EOL set by the user.
     * @return the remote EOL
     */
    public synchronized String getRemoteEOL() {
        return this.remoteEol;
    }

    public boolean isUseUnencryptedCommands() {
        return useUnencryptedCommands;
    }

    public void setUseUnencryptedCommands(boolean useUnencryptedCommands) {
        this.useUnencryptedCommands = useUnencryptedCommands;
    }

    public String[] getSSLServerCommonNames() {
        return this.serverCommonNames;
    }
    
    public void setSSLServerCommonNames(String[] commonNames) {
        // The array is stored and returned as given.
        this.serverCommonNames = commonNames;
    }

    public SSLFTPValidator getSSLValidator() {
        return sslValidator;
    }

    public void setSSLValidator(SSLFTPValidator sslValidator) {
        this.sslValidator = sslValidator;
    }
}
