package com.enterprisedt.net.ftp.ssh;

import com.enterprisedt.net.ftp.DirectoryListCallback;
import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.FTPFile;
import com.enterprisedt.net.ftp.FTPProgressMonitor;
import com.enterprisedt.net.ftp.FTPProgressMonitorEx;
import com.enterprisedt.net.ftp.FTPTransferType;
import com.enterprisedt.net.ftp.FileTypes;
import com.enterprisedt.net.ftp.RecursiveOperations;
import com.enterprisedt.net.ftp.TransferDirection;
import com.enterprisedt.net.ftp.WildcardFilter;
import com.enterprisedt.net.ftp.pro.ProFTPClientInterface;
import com.enterprisedt.net.j2ssh.SftpClient;
import com.enterprisedt.net.j2ssh.SshClient;
import com.enterprisedt.net.j2ssh.sftp.FileAttributes;
import com.enterprisedt.net.j2ssh.sftp.SftpFile;
import com.enterprisedt.util.PathUtils;
import com.enterprisedt.util.debug.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Client for transferring files and managing remote files over SFTP,
 * built on an SSH connection.
 */
public class SSHFTPClient extends SCPClient implements ProFTPClientInterface {

    /**
     * Bit flags for enabling/disabling configuration settings
     * that vary based on server-side implementation of SFTP.
     */
    public static class ConfigFlags {
       /**
        * The chmod system call is not allowed immediately after file
        * transfer. 
        */
       public static int DISABLE_POST_CREATE_CHMOD = 1;
        
       /**
        * The chmod system call is not allowed after creating a file
        * during a put.
        */
       public static int DISABLE_CHMOD_AFTER_PUT = 1;
       
       /**
        * The server does not wait for a response to a file channel close, 
        * thereby causing an error if a response is encountered later.
        */
       public static int DISABLE_WAIT_FOR_CHANNEL_CLOSE = 2;

       /**
        * The chmod system call is not allowed after creating a directory
        * using the mkdir command.
        */
       public static int DISABLE_CHMOD_AFTER_CREATE_DIR = 4;
    }
    
    // FIELDS
    
    /**
     * Log stream
     */
    private static Logger log = Logger.getLogger("SSHFTPClient");
    
    /** Name of the US-ASCII encoding */
    public static final String DEFAULT_ENCODING = "US-ASCII";

    public static final String EOL_CRLF = "\r\n";
    
    public static final String EOL_LF = "\n";

    /**
     * Progress reporting and cancellation state for transfers
     */
    private TransferProgressAdapter progressState = new TransferProgressAdapter();
    private FTPProgressMonitorEx progressMonitorEx=null;

    /**
     * The low level SFTP connection 
     */
    private SftpClient sftpClient = null;

    /**
     * The transfer mode
     */
    private  FTPTransferType transferType = FTPTransferType.BINARY;
    
    private RecursiveOperations recursiveOperations = new RecursiveOperations();
    
    private boolean detectTransferMode = false;
    
    /**
     * The maximum packet size
     */
    private int maxPacketSize = 32648;
    
    /**
     * The maximum transfer buffer size
     */
    private int transferBufferSize = SftpClient.DEFAULT_BLOCKSIZE;
    
    /**
     * Flag set to true if resume marker set, ie is to be reset after
     * the next transfer
     */
    private boolean resumeEnabled = false;
    
    /**
     * The offset to use for the download resume 
     */
    private long resumeOffset = 0;

    /**
     * Bit flags for quirks in older servers. 
     */
    private int configFlags = 0;
    
    /**
     * Sent to the SFTP client on connect.
     */
    private String controlEncoding = "UTF-8";
    
    /**
     * When null, the EOL detected from the SSH server is used.
     */
    private String remoteEOL; 
    
    /**
     * In milliseconds. Used both as the socket timeout and as the SFTP response timeout.
     */
    private long serverResponseTimeout = 60000;
    
    /**
     * When null, the server's configured SFTP subsystem is used.
     */
    private String sftpSubsystemPath = null;
    
    /**
     * A value of -1 is passed to the SFTP client unchanged when connecting.
     */
    private int maxTransferRate = -1;
    
    private boolean parallelMode = true;
    
    private boolean checkDirReadable = true;
    
    /**
     * File locking is enabled by default
     */
    private boolean fileLockingEnabled = true;

    // CONSTRUCTOR
    
    /**
     * Create a new secure FTP client
     */
    public SSHFTPClient() {
        // The field initialisers have already set the defaults that get applied, so the SSH client
        // starts with maxPacketSize 32648 and a 60000 ms timeout.
        applySshSettings(ssh);
        log.debug("Created SFTP client.");
    }

    /**
     * Set the config flags.  Must be invoked prior to connect().
     *  
     * @param configFlags
     * @throws FTPException if already connected
     */
    public void setConfigFlags(int configFlags) throws FTPException {
        // Flags are only read in connect(), so this is rejected once connected.
        checkConnection(false);
        this.configFlags = configFlags;
    }
    
    /**
     * Get the bit flags denoting the quirks of this SFTP server.
     * @return bit flags
     */
    public int getConfigFlags() {
        return configFlags;
    }

    /**
     * Get parallel-mode, enabled by default.
     * @return true if parallel write mode
     */
    public boolean isParallelMode() {
        return parallelMode;
    }

    /**
     * Set parallel mode.
     * @param parallelWriteMode
     */
    public void setParallelMode(boolean parallelWriteMode) {
        // The value is stored for the next connect and also pushed to a live client. The same
        // pattern applies to the following setters.
        this.parallelMode = parallelWriteMode;
        if (sftpClient != null) {
            sftpClient.setParallelMode(parallelWriteMode);
        }
    }

    /**
     * Get the flag indicating whether directories should be 
     * checked for readability when changing directory.
     * @return true if directories are checked for readability
     */
    public boolean checkDirReadableForChDir() {
        return checkDirReadable;
    }
    
    /**
     * Indicate whether directories should be 
     * checked for readability when changing directory.
     * @param checkDirReadableForChDir
     */
    public void setCheckDirReadableForChDir(boolean checkDirReadableForChDir) {
        this.checkDirReadable = checkDirReadableForChDir;
        if (sftpClient != null) {
            sftpClient.setCheckDirReadableForChDir(checkDirReadableForChDir);
        }
    }
    
    @Override
    public boolean getFileLockingEnabled() {
        return fileLockingEnabled;
    }
    
    /**
     * Lock files while they are being uploaded. This is on by default.
     * 
     * @param fileLockingEnabled true if file locking is enabled.
     */
    @Override
    public void setFileLockingEnabled(boolean fileLockingEnabled) {
        this.fileLockingEnabled = fileLockingEnabled;
        if(sftpClient != null) {
            sftpClient.setFileLockingEnabled(fileLockingEnabled);
        }
    }

    /**
     * @see com.enterprisedt.net.ftp.pro.ProFTPClientInterface#setMaxTransferRate(int)
     */
    @Override
    public void setMaxTransferRate(int thresholdBytesPerSecond) {
        this.maxTransferRate = thresholdBytesPerSecond;
        if (sftpClient != null) {
            sftpClient.setMaxTransferRate(thresholdBytesPerSecond);
        }
    }

    /**
     * @see com.enterprisedt.net.ftp.pro.ProFTPClientInterface#getMaxTransferRate()
     */
    @Override
    public int getMaxTransferRate() {
        return this.maxTransferRate;
    }


    /**
     * @return Returns the serverResponseTimeout.
     */
    public long getServerResponseTimeout() {
        return serverResponseTimeout;
    }
    
    /**
     * @param serverResponseTimeout The serverResponseTimeout to set.
     */
    public void setServerResponseTimeout(long serverResponseTimeout) throws FTPException {
        // Delegates so that the same pre-connect check applies and the socket timeout is updated
        // along with the stored value.
        setTimeout((int)serverResponseTimeout);
    }
    
    /**
     * @param encoding the encoding to set
     */
    @Override
    public void setControlEncoding(String encoding) throws FTPException {
        // The encoding is applied once, in connect(). Changing it afterwards is rejected.
        checkConnection(false);
        controlEncoding = encoding;
    }

    /**
     * Get the remote host's public key. Useful for getting the public
     * key before login.
     * 
     * @param remoteHost host to connect to
     * @return host's public key
     * @throws FTPException if can't get public key
     */
    public static SSHFTPPublicKey getHostPublicKey(String remoteHost)
        throws FTPException {
    	return getHostPublicKey(remoteHost, 22);
    }
    
    /**
     * Get the remote host's public key. Useful for getting the public
     * key before login.
     * 
     * @param remoteHost host to connect to
     * @param remotePort port to connect to
     * @return host's public key
     * @throws FTPException if can't get public key
     */
    public static SSHFTPPublicKey getHostPublicKey(String remoteHost, int remotePort)
        throws FTPException {
        // Create a new client to get the keys
        SSHFTPClient client = new SSHFTPClient();
        client.setRemoteHost(remoteHost);
        client.setRemotePort(remotePort);
        client.setAuthentication("", "");
        try {
            client.connect();
        } catch (Exception ex) {
            Logger.getLogger(SSHFTPClient.class).debug("Expected exception", ex);
        }
        
        // The key is read whether or not connect() threw. A failure before key exchange shows up
        // here as whatever the validator holds, not as an exception from connect.
        return client.getValidator().getHostPublicKey();
    }

    /**
     * Set the timeout on the connection in milliseconds
     * @param millis timeout, milliseconds
     */
    @Override
    public void setTimeout(int millis)throws FTPException {
        // Fixed once connected. The socket timeout set here applies to the current SshClient, and
        // applySshSettings copies it to replacements after quit.
        checkConnection(false);
        serverResponseTimeout = millis;
        ssh.setSocketTimeout(millis);
    }

    // ABSTRACT IMPLEMENTATION
    
    /**
     * @see com.enterprisedt.net.ftp.FTPClientInterface#setDetectTransferMode(boolean)
     */
    @Override
    public void setDetectTransferMode(boolean detectTransferMode) {
        this.detectTransferMode = detectTransferMode;
    }
    
    @Override
    public boolean getDetectTransferMode() {
        return detectTransferMode;
    }
    
    /**
     * Get the maximum packet size. Defaults to 32648.
     * 
     * @return int
     */
    public int getMaxPacketSize() {
        return maxPacketSize;
    }    
    
    /**
     * Set the maximum packet size for the remote SSH server.
     * 
     * @param maxPacketSize The maximumPacketSize to set.
     * @throws FTPException if already connected
     */
    public void setMaxPacketSize(int maxPacketSize) throws FTPException {
        // Applied to the SSH client at once and again by applySshSettings after each quit, so the
        // value survives reconnects.
        checkConnection(false);
        this.maxPacketSize = maxPacketSize;
        ssh.setMaxPacketSize(maxPacketSize);
    }
    
    /**
     * Set the buffer size to use for transfers. Defaults to the 
     * size defined in SftpClient
     *  
     * @param size
     */
    public void setTransferBufferSize(int size) {
        // Takes effect only on the next connect, which passes it to setBlockSize. It is not pushed
        // to a live client.
        transferBufferSize = size;
    }
    
    /**
     * Get the buffer size used for transfers. Defaults to the 
     * size defined in SftpClient
     * 
     * @return buffer size
     */
    public int getTransferBufferSize() {
        return transferBufferSize;
    }

    /**
     * Use to set the end of line characters that will be used to 
     * convert bytes that are either sent to or read from the 
     * remote server.
     * <p>
     * If not set, the end of line characters detected from the
     * remote server are used.
     * 
     * @param remoteEOL "\r\n" or "\n"
     */
    public void setRemoteEOL(String remoteEOL) {
        // Until setType or connect runs, this does not reach a live client.
        this.remoteEOL = remoteEOL;
        log.debug("Setting remote EOL manually");
    }

    /**
     * Get the manually set end of line characters that are used to convert 
     * bytes that are either sent to or read from the remote server.
     * Returns <code>null</code> if they have not been set manually.
     * 
     * @return "\r\n", "\n" or <code>null</code>
     */
    public String getRemoteEOL() {
        return remoteEOL;
    }
    
    /**
     * Get the value for file transfer.
     * @return the current transfer type
     */
    @Override
    public FTPTransferType getType() {
        return transferType;
    }
    
    /**
     * Sets the value for file transfer, which is used for text (ASCII)
     * file transfers.
     * @param type <code>FTPTransferType.BINARY</code> or
     *             <code>FTPTransferType.ASCII</code>
     */
    @Override
    public void setType(FTPTransferType type) {
        // Changing the type while connected also reapplies the EOL, with a manual value winning
        // over the detected one.
        this.transferType = type;
        if (sftpClient != null) {
            sftpClient.setType(transferType);
            sftpClient.setRemoteEOL(remoteEOL != null ? remoteEOL : ssh.getRemoteEOLString());
        }
    }
    
    /**
     * Return the path to the SFTP subsystem to use.  
     * A <code>null</code> value indicates that the subsystem entry in 
     * the ssh configuration file will be used instead.
     * @return the path to the SFTP subsystem to use
     */
    public String getSFTPSubsystemPath() {
        return sftpSubsystemPath;
    }

    /**
     * Get the SftpClient allowing lower-level access to the SFTP
     * protocol.
     */
    SftpClient getSftpClient() {
        return sftpClient;
    }

    /**
     * Set the path to the SFTP subsystem to use. This can be used to
     * override the subsystem that is specified in the ssh configuration
     * file.
     * @param sftpSubsystemPath the path to the SFTP subsystem to use (null means don't use default
     * subsystem specified in ssh configuration file)
     */
    public void setSFTPSubsystemPath(String sftpSubsystemPath) {
        this.sftpSubsystemPath = sftpSubsystemPath;
    }
    
    /**
     * Resume at offset for the next download.
     *
     * @param offset resume marker
     */
    @Override
    public void resumeNextDownload(long offset) throws FTPException {
        // resume() runs first. In ASCII mode its exception is therefore raised before the offset
        // is checked.
        resume();
        if(offset < 0) {
            throw new FTPException("Offset must be >= 0");
        }
        this.resumeOffset = offset;
    }
    
    /**
     * Resume the next file transfer. Only supported for BINARY transfers.
     *
     */
    @Override
    public void resume() throws FTPException {
        // Resume is refused in ASCII mode because EOL conversion changes byte counts, so an offset
        // would not match between local and remote.
        if (transferType.equals(FTPTransferType.ASCII)) {
            throw new FTPException("Resume only supported for BINARY transfers");
        }
        else {
            resumeEnabled = true;
        }
    }

    /**
     * Cancel a resume for file transfers.
     *
     */
    @Override
    public void cancelResume() throws IOException, FTPException {
        resumeEnabled = false;
    }
    
    /**
     * Cancels the file transfer.
     */
    @Override
    public void cancelTransfer() {
        log.debug("cancelTransfer() called");
        // This only sets a flag on progressState. The running transfer checks it through the
        // progress callback, so cancellation happens at its next report.
        progressState.cancel();
    }

    /**
     * Check if the transfer was just aborted.
     *
     * @return <code>true</code> if a transfer was aborted
     */
    public boolean isTransferCancelled() {
        return progressState.isCancelled();
    }
    
    /**
     * Connect to FTP server
     */
    @Override
    public void connect() throws IOException, FTPException {
        // checkConnection(false) makes settings fixed once connected. All pre-connect setters only
        // store fields, and these are pushed to the new SftpClient below.
        checkConnection(false);
        connectSSH();
        // Translates the public ConfigFlags into the settings bits that openSftpClient expects.
        // DISABLE_POST_CREATE_CHMOD and DISABLE_CHMOD_AFTER_PUT share value 1, so either one sets
        // bit 1.
        int sftpSettings = 0;
        if((configFlags & ConfigFlags.DISABLE_CHMOD_AFTER_PUT) != 0) {
            log.debug("DISABLE_CHMOD_AFTER_PUT is set");
            sftpSettings |= 1;
        }
        if((configFlags & ConfigFlags.DISABLE_WAIT_FOR_CHANNEL_CLOSE) != 0) {
            log.debug("DISABLE_WAIT_FOR_CHANNEL_CLOSE is set");
            sftpSettings |= 2;
        }
        if((configFlags & ConfigFlags.DISABLE_CHMOD_AFTER_CREATE_DIR) != 0) {
            log.debug("DISABLE_CHMOD_AFTER_CREATE_DIR is set");
            sftpSettings |= 4;
        }
        // sftpClient is null until this point. Setters called before connect therefore skip their
        // live update and rely on the values applied here.
        sftpClient = ssh.openSftpClient(sftpSubsystemPath, sftpSettings);
        sftpClient.setType(transferType);
        // A manually set EOL always overrides the one detected from the SSH server.
        String chosenEOL = remoteEOL != null ? remoteEOL : ssh.getRemoteEOLString();
        sftpClient.setRemoteEOL(chosenEOL);
        sftpClient.setBlockSize(transferBufferSize);
        sftpClient.setControlEncoding(controlEncoding);
        sftpClient.setServerResponseTimeout(serverResponseTimeout);
        sftpClient.setMaxTransferRate(maxTransferRate);
        sftpClient.setParallelMode(parallelMode);
        sftpClient.setCheckDirReadableForChDir(checkDirReadable);
    }

    public String getDetectedRemoteEOL() {
        return ssh.getRemoteEOLString();
    }

    /**
     * @see com.enterprisedt.net.ftp.FTPClientInterface#connected()
     */
    @Override
    public boolean connected() {
        // False before the first connect and after quit, when sftpClient is null. Otherwise it
        // follows the SFTP channel state.
        return (sftpClient == null ? false : !sftpClient.isClosed()); 
    }    
    
    /**
     * Sets a callback mechanism that gets called periodically during file
     * transfers.  The callback object implements the FTPProgressMonitor 
     * interface.
     *
     * @param monitor FTPProgressMonitor
     */
    @Override
    public void setProgressMonitor(FTPProgressMonitor monitor,
                                   long reportThreshold) {
        // The cancel flag and the report threshold live in progressState, which is passed to every
        // transfer.
        progressState.setMonitor(monitor);
        progressState.setReportThreshold(reportThreshold);
    }
    
    @Override
    public void setProgressMonitor(FTPProgressMonitor monitor) {
        progressState.setMonitor(monitor);
    }
    
    @Override
    public long getMonitorInterval(){
        return progressState.getReportThreshold();
    }
    
    @Override
    public void setMonitorInterval(long interval)
    {
        progressState.setReportThreshold(interval);
    }
    
    /**
     * Get the progress monitor
     * 
     * @return FTPProgressMonitor
     */
    public FTPProgressMonitor getProgressMonitor()
    {
        return progressState.getMonitor();
    }
    
    /**
     * Get the extended progress monitor
     * 
     * @return FTPProgressMonitorEx
     */
    @Override
    public FTPProgressMonitorEx getProgressMonitorEx()
    {
        return progressMonitorEx;
    }
    
    /**
     * Sets the monitor.
     * @param monitor the new monitor
     */
    @Override
    public void setProgressMonitorEx(FTPProgressMonitorEx monitor)
    {
        progressMonitorEx=monitor;
        // The extended monitor only becomes the basic progress monitor when none is set. An
        // existing monitor is kept and continues to receive progress.
        if (progressState.getMonitor()==null)
            progressState.setMonitor(monitor);
    }
    
    /**
     * Get the size of a file in bytes
     *
     * @param remoteFile path on remote host
     * @return size of remote file in bytes
     */
    @Override
    public long size(String remoteFile)  throws IOException, FTPException {
        checkConnection(true);
        return sftpClient.stat(remoteFile).getSize().longValue();
    }

    /**
     * Throw an exception if a remote filename has not been given
     * 
     * @param remoteFile
     * @throws FTPException
     */
    private void requireRemoteFilename(String remoteFile) throws FTPException {
        if (remoteFile == null)
            throw new FTPException("A remote filename must be supplied for this protocol (SFTP)");
    }
    
    /**
     * Stores a file on the server.
     *
     * @param localPath path to local file
     * @param remoteFile path to remote file
     */
    @Override
    public String put(String localPath, String remoteFile) throws IOException, FTPException {
        checkConnection(true);
        requireRemoteFilename(remoteFile);

        // Every transfer saves the current type, lets autodetection change it for this one file,
        // and restores it in finally. Autodetection never changes the caller's setting
        // permanently, even when the transfer fails.
        FTPTransferType old = transferType;
        // Uploads from a local file detect the mode from the local name. Stream and byte-array
        // uploads have no local name, so they use remoteFile.
        autodetectTransferType(localPath);
        if (progressMonitorEx!=null)
        	progressMonitorEx.transferStarted(TransferDirection.UPLOAD, remoteFile);
        try {
            sftpClient.put(localPath, remoteFile, 
                           progressState, false, resumeEnabled);
            // uploadCount only counts uploads that did not throw.
            uploadCount++;
        }
        finally {
            setType(old);
            // The resume marker is one-shot. It is cleared after every attempt, successful or not,
            // so it must be set again before each transfer.
            resumeEnabled = false;
            // transferComplete fires even when the transfer throws, so a monitor sees a start and
            // an end for every attempt.
            if (progressMonitorEx!=null)
            	progressMonitorEx.transferComplete(TransferDirection.UPLOAD, remoteFile);
        }
        return remoteFile;
    }

    /**
     * Appends a file to the server file, or creates the file if 
     * the remote file does not exist.
     *
     * @param localPath path to local file
     * @param remoteFile path to remote file
     */
    @Override
    public String put(String localPath, String remoteFile, boolean append)
        throws IOException, FTPException {
        checkConnection(true);
        requireRemoteFilename(remoteFile);

        FTPTransferType old = transferType;
        autodetectTransferType(localPath);
        if (progressMonitorEx!=null)
        	progressMonitorEx.transferStarted(TransferDirection.UPLOAD, remoteFile);
        try {
            sftpClient.put(localPath, remoteFile, 
                           progressState, append, resumeEnabled);
            uploadCount++;
        }
        finally {
            setType(old);
            resumeEnabled = false;
            if (progressMonitorEx!=null)
            	progressMonitorEx.transferComplete(TransferDirection.UPLOAD, remoteFile);
        }
        
        return remoteFile;
    }
    
    /**
     * Stores a file on the server.
     *
     * @param srcStream source input stream
     * @param remoteFile path to remote file
     */
    @Override
    public String put(InputStream srcStream, String remoteFile)
        throws IOException, FTPException {

        checkConnection(true);
        requireRemoteFilename(remoteFile);
        FTPTransferType old = transferType;
        autodetectTransferType(remoteFile);
        
        if (progressMonitorEx!=null)
        	progressMonitorEx.transferStarted(TransferDirection.UPLOAD, remoteFile);
        try {
            sftpClient.put(srcStream, remoteFile, 
                           progressState, false, resumeEnabled);
            uploadCount++;
        }
        finally {
            setType(old);
            resumeEnabled = false;
            if (progressMonitorEx!=null)
            	progressMonitorEx.transferComplete(TransferDirection.UPLOAD, remoteFile);
        }

        return remoteFile;
    }
    
    /**
     * Appends a file to the server file, or creates the file if 
     * the remote file does not exist.
     *
     * @param srcStream source input stream
     * @param remoteFile path to remote file
     */
    @Override
    public String put(InputStream srcStream, String remoteFile, boolean append)
        throws IOException, FTPException {
        
        checkConnection(true);
        requireRemoteFilename(remoteFile);

        FTPTransferType old = transferType;
        autodetectTransferType(remoteFile);
        
        if (progressMonitorEx!=null)
        	progressMonitorEx.transferStarted(TransferDirection.UPLOAD, remoteFile);
        
        try {
            sftpClient.put(srcStream, remoteFile, 
                           progressState, append, resumeEnabled);
            uploadCount++;
        }
        finally {
            setType(old);
            resumeEnabled = false;
            if (progressMonitorEx!=null)
            	progressMonitorEx.transferComplete(TransferDirection.UPLOAD, remoteFile);
        }

        return remoteFile;
    }

    /**
     * Stores a byte array on the server.
     *
     * @param bytes to store
     * @param remoteFile path to remote file 
     * @throws FTPException
     * @throws IOException
     */
    @Override
    public String put(byte[] bytes, String remoteFile) 
        throws IOException, FTPException {
        
        checkConnection(true);
        requireRemoteFilename(remoteFile);

        FTPTransferType old = transferType;
        autodetectTransferType(remoteFile);
        
        if (progressMonitorEx!=null)
        	progressMonitorEx.transferStarted(TransferDirection.UPLOAD, remoteFile);
        
        try {
            InputStream in = new ByteArrayInputStream(bytes);
            sftpClient.put(in, remoteFile, 
                           progressState, false, resumeEnabled);
            uploadCount++;
            // The stream wraps an in-memory array, so closing it only on success leaves nothing
            // open.
            in.close();
        }
        finally {
            setType(old);
            resumeEnabled = false;
            if (progressMonitorEx!=null)
            	progressMonitorEx.transferComplete(TransferDirection.UPLOAD, remoteFile);
        }
        return remoteFile;
    }
    
    /**
     * Appends a byte array to the server file, or creates the file if 
     * the remote file does not exist.
     *
     * @param bytes to store
     * @param remoteFile path to remote file
     */
    @Override
    public String put(byte[] bytes, String remoteFile, boolean append)
        throws IOException, FTPException {
        
        checkConnection(true);
        requireRemoteFilename(remoteFile);

        FTPTransferType old = transferType;
        autodetectTransferType(remoteFile);
        
        if (progressMonitorEx!=null)
        	progressMonitorEx.transferStarted(TransferDirection.UPLOAD, remoteFile);

        InputStream in = null;
        try {
            in = new ByteArrayInputStream(bytes);
            sftpClient.put(in, remoteFile, 
                           progressState, append, resumeEnabled);
            uploadCount++;
        }
        finally {
            setType(old);
            resumeEnabled = false;
            if (progressMonitorEx!=null)
            	progressMonitorEx.transferComplete(TransferDirection.UPLOAD, remoteFile);
            // Closing a ByteArrayInputStream has no effect, so any IOException is ignored.
            try { in.close(); } catch (IOException ignore) {}
        }
        return remoteFile;
    }    

    /**
     * Retrieves a file from the server.
     *
     * @param localPath path on local filesystem
     * @param remoteFile path on remote filesystem
     */
    @Override
    public void get(String localPath, String remoteFile)
        throws IOException, FTPException {

        checkConnection(true);
        
        // If the local path is an existing directory, the remote name is appended to it. For
        // example, "/tmp" and "report.txt" become "/tmp" + separator + "report.txt". A remote name
        // that contains directories keeps them in the local path.
        File localFile = new File(localPath);

        if(localFile.isDirectory()) {
            localPath += File.separator + remoteFile;
            log.debug("Setting local path to " + localPath);
        }

        FTPTransferType old = transferType;
        autodetectTransferType(remoteFile);
        if (progressMonitorEx!=null)
        	progressMonitorEx.transferStarted(TransferDirection.DOWNLOAD, remoteFile);
        try {
            sftpClient.get(remoteFile, localPath, 
                           progressState, resumeEnabled, resumeOffset);
            downloadCount++;
        }
        finally {
            setType(old);
            resumeEnabled = false;
            // The offset is reset together with the flag, so a later plain get starts from byte 0.
            resumeOffset=0;
            if (progressMonitorEx!=null)
            	progressMonitorEx.transferComplete(TransferDirection.DOWNLOAD, remoteFile);
        }
    }

    /**
     * Retrieves a file from the server and writes to the supplied output
     * stream. 
     *
     * @param destStream destination output stream
     * @param remoteFile path to remote file
     */
    @Override
    public void get(OutputStream destStream, String remoteFile)
        throws IOException, FTPException {
        checkConnection(true);
        FTPTransferType old = transferType;
        autodetectTransferType(remoteFile);
        
        if (progressMonitorEx!=null)
        	progressMonitorEx.transferStarted(TransferDirection.DOWNLOAD, remoteFile);
        try {
            if(resumeEnabled && resumeOffset != 0) {
                log.debug("Resume marker set to: " + resumeOffset);
            }
            // resumeOffset is passed whatever resumeEnabled says. It is only non-zero after
            // resumeNextDownload, which also sets the flag.
            sftpClient.get(remoteFile, destStream, 
                           progressState, resumeOffset);
            downloadCount++;
        }
        finally {
            setType(old);
            resumeEnabled = false;
            resumeOffset=0;
            if (progressMonitorEx!=null)
            	progressMonitorEx.transferComplete(TransferDirection.DOWNLOAD, remoteFile);
        }
    }
    
    /**
     * Download the file into a byte array.
     * @param remoteFile
     * @return byte[]
     * @throws IOException
     * @throws FTPException
     */
    @Override
    public byte[] get(String remoteFile) throws IOException, FTPException {
        checkConnection(true);
        FTPTransferType old = transferType;
        autodetectTransferType(remoteFile);
        
        try {
            if(resumeEnabled && resumeOffset != 0) {
                log.debug("Resume marker set to: " + resumeOffset);
            }
            // The whole remote file is held in memory, first in the stream and then in the copied
            // array. Large files need a matching heap.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            if (progressMonitorEx!=null)
            	progressMonitorEx.transferStarted(TransferDirection.DOWNLOAD, remoteFile);
            sftpClient.get(remoteFile, baos, progressState, resumeOffset);
            downloadCount++;
            byte[] bytes = baos.toByteArray();
            baos = null;
            return bytes;
        }
        finally {
            setType(old);
            resumeEnabled = false;
            resumeOffset=0;
            if (progressMonitorEx!=null)
            	progressMonitorEx.transferComplete(TransferDirection.DOWNLOAD, remoteFile);
        }
    }
    
    /**
     * Return the details of a file. Wildcards not supported.
     * 
     * @param name name of file
     * @return FTPFile  actual details of file
     */
    public FTPFile fileDetails(String name) throws IOException, FTPException {
        // The relative name is resolved first so that the SftpFile carries an absolute path, which
        // toFTPFile needs to derive the parent path and link target.
        String filepath = sftpClient.getAbsolutePath(name);
        FileAttributes attrs = sftpClient.stat(filepath);
        SftpFile sftpFile = new SftpFile(filepath, attrs);
        return toFTPFile(sftpFile);
    }

    /**
     * List the details of a directory, passing each entry to the
     * supplied callback.
     * 
     * @param path directory name or wildcard
     * @param callback receives each directory entry
     * @throws IOException
     * @throws FTPException
     * @throws ParseException
     */
    @Override
    public void dirDetails(String path, DirectoryListCallback callback)
        throws IOException, FTPException, ParseException {
        checkConnection(true);
        listDirectory(path, callback);
    }
    
    
    /**
     * Return the details of a directory as an array of FTPFile objects.
     * <p>
     * The FTPFile objects will have the following fields set:
     * <ul>
     * <li>name
     * <li>owner (and group)
     * <li>path
     * <li>link
     * <li>linkedName (if a link)
     * <li>permissions
     * </ul>
     * <p>
     * Any symbolic link for an FTPFile object will be stored in the 
     * <code>linkedName</code> field.
     * 
     * @param dirname
     * @return FTPFile[]
     * @throws IOException
     * @throws FTPException
     * @throws ParseException
     */
    @Override
    public FTPFile[] dirDetails(String dirname)
    throws IOException, FTPException, ParseException {
        checkConnection(true);
        // Entries keep the order returned by the server listing. A path that names a plain file
        // yields a one-element array.
        List sftpFiles = getFileListing2(dirname);
        FTPFile[] files = new FTPFile[sftpFiles.size()];
        for (int i=0; i< sftpFiles.size(); i++) {
            SftpFile sftpFile = (SftpFile)sftpFiles.get(i);
            files[i] = toFTPFile(sftpFile);
        }
        return files;
    }

    /**
     * Converts one SFTP listing entry to an FTPFile. Owner and group hold the numeric UID and GID
     * as text, not names. The path is the parent directory of the entry's absolute path.
     */
    private FTPFile toFTPFile(SftpFile sftpFile) {
        FileAttributes attrs = sftpFile.getAttributes();
        // SFTP modification times are in seconds and Date takes milliseconds. For example,
        // 1,000,000,000 seconds becomes 1,000,000,000,000 ms.
        Date date = new Date(attrs.getModifiedTime().longValue() * 1000); // seconds
        FTPFile file = new FTPFile(sftpFile.getLongname(), sftpFile.getFilename(), 
                                   attrs.getSize().longValue(), attrs.isDirectory(), 
                                   date);
        file.setOwner(attrs.getUID().toString());
        file.setGroup(attrs.getGID().toString());
        file.setPath(PathUtils.getDirectoryName(sftpFile.getAbsolutePath()));
        file.setPermissions(attrs.getPermissionsString());
        file.setLink(attrs.isLink());
        if (attrs.isLink()) {
            // set linked file name if it's a symlink
            try {
                // This needs a separate server round trip for every link in a listing. Any failure
                // is logged and the entry is kept without a linked name.
                String linkTarget = sftpClient.getSymbolicLinkTarget(sftpFile.getAbsolutePath());
                file.setLinkedName(linkTarget);
            }
            catch(Exception ex) {
                log.warn("Failed to get link target for '"+sftpFile.getFilename()+"'");
                // ignore so that one entry does not stop the listing
            }
        }
        return file;
    }

    /**
     * Return a list of files in the current directory.
     *
     * @return list of files, as a String array
     */
    @Override
    public String[] dir() throws IOException, FTPException {
        return dir(".");
    }

    /**
     * Return a list of files in the supplied directory.
     *
     * @param dirname directory name
     * @return list of files, as a String array
     */
    @Override
    public String[] dir(String dirname) throws IOException, FTPException {
        return dir(dirname, false);
    }

    /**
     * Return a list of files in the supplied directory.
     *
     * @param dirname directory name
     * @param full if <code>true</code> return long listing
     * @return list of files, as a String array
     */
    @Override
    public String[] dir(String dirname, boolean full)
        throws IOException, FTPException {

        checkConnection(true);
        List sftpFiles = getFileListing2(dirname);
        String[] s = new String[sftpFiles.size()];
        for (int i=0; i < sftpFiles.size(); i++) {
            SftpFile file = (SftpFile)sftpFiles.get(i);
            // The long form is the server-supplied listing line; otherwise only the bare filename
            // is returned.
            if (full)
                s[i] = file.getLongname();
            else
                s[i] = file.getFilename();
        }

        return s;
    }

    private List getFileListing2(String pathname) throws IOException, FTPException {
        String baseDir;
        String filter;

        log.debug("getFileListing(" + pathname + ")");

        List files = new ArrayList();

        // check for wild cards
        if(hasWildcard(pathname)) {
            String wildcard = pathname;
            baseDir = "";
            int i = -1;

            // wildcard exists - check whether a directory as well
            if(((i = pathname.lastIndexOf('/')) > 0) && i < pathname.length()) {
                filter = pathname.substring(i + 1);
                baseDir = pathname.substring(0, i);
            }
            else {
                filter = wildcard;
            }

            log.debug("getFileListing(" + baseDir + "," + filter + ")");
            WildcardFilter fileFilter = new WildcardFilter(filter);
            files = sftpClient.ls(baseDir, fileFilter);
        }
        else {
            // If ls fails, the path may name a plain file. In that case the result is a one-entry
            // list for that file. For anything else, such as a missing path or a directory that
            // cannot be listed, the original ls exception is rethrown.
            try {
                files = sftpClient.ls(pathname, null);
            } catch (Exception ex) {
                String filepath = sftpClient.getAbsolutePath(pathname);
                FileAttributes attrs = sftpClient.stat(filepath);
                if(attrs.isFile()) {
                    files.add(new SftpFile(filepath, attrs));
                }
                else {
                    throw ex;
                }
            }
        }
        
        return files;
    }

    /**
     * Works like getFileListing2 but streams each entry to the callback instead of collecting a
     * list. Wildcard splitting and the single-file fallback follow the same rules.
     */
    private void listDirectory(String pathname, DirectoryListCallback callback) 
        throws IOException, FTPException {
        
        DirectoryListCallbackAdapter adapter = new DirectoryListCallbackAdapter(callback);
        
        // check for wild cards
        if(hasWildcard(pathname)) {
            String wildcard = pathname;
            String baseDir = "";
            String filter;
            int i = -1;

            // wildcard exists - check whether a directory as well
            if(((i = pathname.lastIndexOf('/')) > 0) && i < pathname.length()) {
                filter = pathname.substring(i + 1);
                baseDir = pathname.substring(0, i);
            }
            else {
                filter = wildcard;
            }

            WildcardFilter fileFilter = new WildcardFilter(filter);
            sftpClient.ls(baseDir, fileFilter, adapter);
        }
        else {
            try {
                // Entries delivered before a failure have already reached the callback. A failure
                // part way through ls can therefore be followed by the single-file fallback.
                sftpClient.ls(pathname, null, adapter);
            } catch (Exception ex) {
                String filepath = sftpClient.getAbsolutePath(pathname);
                FileAttributes attrs = sftpClient.stat(filepath);
                if(attrs.isFile()) {
                    SftpFile file = new SftpFile(filepath, attrs);
                    adapter.listDirectoryEntry(file);
                }
                else {
                    throw ex;
                }
            }
        }
    }

    /**
     * Check for a wildcard character in the supplied filespec
     * 
     * @param filename filename or wildcard
     * @return boolean  <code>true</code> if there is a wildcard character
     */
    private boolean hasWildcard(String filename) {
        
        // A name containing any character from WildcardFilter.WILDCARD_CHARS is treated as a
        // pattern. A literal filename containing such a character is therefore filtered, not
        // listed directly.
        for (int i=0; i < WildcardFilter.WILDCARD_CHARS.length; i++) {
            if (filename.indexOf(WildcardFilter.WILDCARD_CHARS[i]) >= 0)
                return true;
        }

        return false;
    }
    
    /**
     * Deletes a file from the server.
     *
     * @param remoteFile path to remote file
     */
    @Override
    public void delete(String remoteFile) throws IOException, FTPException {
        checkConnection(true);
        sftpClient.removeFile(remoteFile);
        deleteCount++;
    }

    /**
     * Rename a file on the server. 
     * Some servers treat this as a simple move.
     *
     * @param from current file name
     * @param to new file name
     */
    @Override
    public void rename(String from, String to)
        throws IOException, FTPException {
        checkConnection(true);
        sftpClient.rename(from, to);
    }

    /**
     * Checks if a file with the supplied name exists.
     * 
     * @param remoteFile name of remote file
     * @return boolean  <code>true</code> if file exists
     */
    @Override
    public boolean exists(String remoteFile) throws IOException, FTPException {
        checkConnection(true);
        try {
            sftpClient.stat(remoteFile);
            return true;
        } catch (FTPException ex) {
            // Only reply code 2 is treated as "does not exist". Any other stat failure, such as a
            // permission error, propagates instead of returning false.
            if(ex.getReplyCode() == 2){
                return false;
            } else {
                throw ex;
            }
        }
    }

    /**
     * Removes a directory from the server. The directory must be empty.
     *
     * @param dir directory name
     */
    @Override
    public void rmdir(String dir) throws IOException, FTPException {
        checkConnection(true);
        
        // stat fails if the path does not exist. That failure propagates before the listing is
        // tried.
        FileAttributes attrs = sftpClient.stat(dir);
        if(!attrs.isDirectory()) {
            throw new FTPException(dir + " is not a directory.");
        }
        
        // Only "." and ".." may remain. Any other entry aborts the call before anything is
        // removed, so rm is never sent for a non-empty directory.
        List children = sftpClient.ls(dir, null);
        // Refuse to remove a directory that still has entries
        for (int i=0; i < children.size(); i++) {
            SftpFile child = (SftpFile)children.get(i);
            if(!(child.getFilename().equals(".") || child.getFilename().equals(".."))) {
                throw new FTPException("Directory "+dir+" is not empty");
            }
        }

        sftpClient.rm(dir);
    }

    /**
     * Makes a directory.
     *
     * @param dir new directory name
     */
    @Override
    public void mkdir(String dir) throws IOException, FTPException {
        checkConnection(true);
        sftpClient.mkdir(dir);
    }
    
    /**
     * Sets the file access permissions. On non-Unix servers (e.g. NT)
     * this command may do nothing.
     * 
     * @param permissions
     * @param path
     * @throws IOException
     * @throws FTPException
     */
    public void changeMode(int permissions, String path) 
        throws IOException, FTPException {

        checkConnection(true);
        sftpClient.chmod(permissions, path);
    }

    /**
     * Sets the file access permissions. On non-Unix servers (e.g. NT)
     * this command may do nothing. 
     * 
     * @param permissions string representation of octal (e.g. "755")
     * @param path destination
     * @throws IOException
     * @throws FTPException
     */
    public void changeMode(String permissions, String path) 
        throws IOException, FTPException {

        checkConnection(true);
        // The string is parsed as octal. For example, "755" becomes 493 decimal and "644" becomes
        // 420. Digits 8 or 9, or non-digits, throw NumberFormatException before any request is
        // sent.
        sftpClient.chmod(Integer.parseInt(permissions, 8), path);
    }

    /**
     * Sets the file group ID. On non-Unix servers (e.g. NT)
     * this command may do nothing.
     * 
     * @param gid
     * @param path
     * @throws IOException
     * @throws FTPException
     */
    public void changeGroup(int gid, String path) 
        throws IOException, FTPException {

        checkConnection(true);
        sftpClient.chgrp(gid, path);
    }

    /**
     * Sets the file owner's user ID. On non-Unix servers (e.g. NT)
     * this command may do nothing.
     * 
     * @param uid
     * @param path
     * @throws IOException
     * @throws FTPException
     */
    public void changeOwner(int uid, String path) 
        throws IOException, FTPException {

        checkConnection(true);
        sftpClient.chown(uid, path);
    }
    
    /**
     * Set the umask to be used when creating new files. On non-Unix servers (e.g. NT)
     * this command may do nothing.
     *
     * @param umask
     * @throws FTPException 
     */
    public void setUmask(String umask) throws FTPException {
        checkConnection(true);
        sftpClient.setUmask(umask);
    }

    /**
     * Retrieve the umask used when creating new files. 
     *
     * @throws FTPException 
     * @return String or <code>null</code> if umasks not supported by the server
     */
    public String getUmask() throws FTPException {
        checkConnection(true);
        return sftpClient.getUmask();
    }
    
    /**
     * Changes directory on the server.
     *
     * @param dir new directory
     */
    @Override
    public void chdir(String dir) throws IOException, FTPException {
        checkConnection(true);
        // The change of directory happens in the SFTP client.
        sftpClient.cd(dir);
    }

    /**
     * Changes the current directory to its parent.
     * 
     * @throws IOException
     * @throws FTPException
     */
    @Override
    public void cdup() throws IOException, FTPException {
        checkConnection(true);
        // ".." is resolved by the SFTP client against its current directory.
        sftpClient.cd("..");
    }
    
    /**
     * Returns the modification time of a file on the server.
     *
     * @param remoteFile name of file to check
     * @return modification time as a Date object
     */
    @Override
    public Date modtime(String remoteFile)
        throws IOException, FTPException {
        checkConnection(true);
        return sftpClient.getModTime(remoteFile);
    }

    /**
     * Sets the modification time of a file on the server. 
     * 
     * @param path file to reset time on
     * @param modTime new modification time
     */
    @Override
    public void setModTime(String path, java.util.Date modTime)
        throws IOException, FTPException {
        checkConnection(true);
        sftpClient.setModTime(path, modTime);
    }

    /**
     * Gets the working directory.
     */
    @Override
    public String pwd()
        throws IOException, FTPException {
        checkConnection(true);
        return sftpClient.pwd();
    }

    /**
     * Delete files in the current directory.
     * 
     * @param wildcard wildcard pattern
     */
    @Override
    public void mdelete(String wildcard)
        throws IOException, FTPException, ParseException {
        log.debug("mdelete(" + wildcard + ")");
        // Matching and deletion are delegated. Each file goes through this client's own dir and
        // delete calls.
        recursiveOperations.deleteFilesCurrentDir(this, new WildcardFilter(wildcard));
    }

    /**
     * Delete files in the current directory.
     * 
     * @param filter file filter, executed against the java.io.File of a given file
     */
    @Override
    public void mdelete(FileFilter filter)
        throws IOException, FTPException, ParseException {
        log.debug("mdelete(" + filter.toString() + ")");
        recursiveOperations.deleteFilesCurrentDir(this, filter);
    }

    /**
     * Delete files based on supplied pattern matching, relative to the
     * specified remote directory.
     * 
     * @param remoteDir remote directory
     * @param wildcard file wildcard
     * @param searchSubdirs <code>true</code> if to search all remote subdirectories
     */
    @Override
    public void mdelete(String remoteDir, String wildcard, boolean searchSubdirs)
        throws IOException, FTPException, ParseException {
        log.debug("mdelete(" + remoteDir + "," + wildcard + "," + searchSubdirs + ")");        
        recursiveOperations.deleteFiles(this, remoteDir, new WildcardFilter(wildcard), searchSubdirs);
    }

    /**
     * Delete files based on supplied file filter, relative to the
     * specified remote directory.
     * 
     * @param remoteDir remote directory
     * @param filter file filter, executed against the java.io.File of a given file
     * @param searchSubdirs <code>true</code> if to search all remote subdirectories
     */
    @Override
    public void mdelete(String remoteDir, FileFilter filter, boolean searchSubdirs)
        throws IOException, FTPException, ParseException {
        log.debug("mdelete(" + remoteDir + "," + filter.toString() + "," + searchSubdirs + ")");        
        recursiveOperations.deleteFiles(this, remoteDir, filter, searchSubdirs);
    }
    
    /**
     * Remove a remote directory 
     * @param remoteDir the directory to delete 
     * @param searchSubdirs <code>true</code> to delete the directory and its contents
     */
    @Override
    public void rmdir(String remoteDir, boolean searchSubdirs) 
        throws IOException, FTPException, ParseException {
        // Without searchSubdirs, only an empty directory can be removed. With it, the contents are
        // deleted recursively first.
        if (!searchSubdirs)
            rmdir(remoteDir);
        else
            recursiveOperations.delete(this, remoteDir);
    }
    
    /**
     * Copy files matching the wildcard from the local directory
     * into the current remote directory.
     * 
     * @param localDir to copy files from
     * @param wildcard file wildcard
     */
    @Override
    public void mput(String localDir, String wildcard)
        throws IOException, FTPException {
        log.debug("mput(" + localDir + "," + wildcard + ")");
        // Each file is uploaded through this client's put. The transfer type, resume and progress
        // rules therefore apply to every file.
        recursiveOperations.putFilesIntoCurrentDir(this, localDir, new WildcardFilter(wildcard));
    }
    
    /**
     * Copy files accepted by the filter from the local directory
     * into the current remote directory.
     * 
     * @param localDir local directory
     * @param filter file filter, executed against the java.io.File of a given file
     */
    @Override
    public void mput(String localDir, FileFilter filter)
        throws IOException, FTPException {
        log.debug("mput(" + localDir + "," + filter.toString() + ")");
        recursiveOperations.putFilesIntoCurrentDir(this, localDir, filter);
    }

    /**
     * Copy files to remote directory, optionally searching sub-directories
     * to any depth. 
     * 
     * @param localDir local directory
     * @param remoteDir remote directory
     * @param wildcard file wildcard
     * @param searchSubdirs <code>true</code> if to search local subdirectories
     */
    @Override
    public void mput(String localDir, String remoteDir, String wildcard, boolean searchSubdirs)
        throws FTPException, IOException {
        log.debug("mput(" + localDir + "," + remoteDir + "," + wildcard + "," + searchSubdirs + ")");      
        recursiveOperations.put(this, localDir, remoteDir, new WildcardFilter(wildcard), searchSubdirs);
    }    

    /**
     * Copy files to remote directory, optionally searching sub-directories
     * to any depth. 
     * 
     * @param localDir local directory
     * @param remoteDir remote directory
     * @param filter file filter, executed against the java.io.File of a given file
     * @param searchSubdirs <code>true</code> if to search local subdirectories
     */
    @Override
    public void mput(String localDir, String remoteDir, FileFilter filter, boolean searchSubdirs) 
        throws FTPException, IOException {
        log.debug("mput(" + localDir + "," + remoteDir + "," + filter.toString() + "," + searchSubdirs + ")");      
        recursiveOperations.put(this, localDir, remoteDir, filter, searchSubdirs);
    }
    
    /**
     * Copy files matching the wildcard from the current remote
     * directory to the local directory.
     * 
     * @param localDir local directory
     * @param wildcard file wildcard
     */
    @Override
    public void mget(String localDir, String wildcard)
        throws IOException, FTPException, ParseException {
        log.debug("mget(" + localDir + "," + wildcard + ")");
        // Each file is fetched through this client's get, so autodetection runs per file.
        recursiveOperations.getFilesFromCurrentDir(this, localDir, new WildcardFilter(wildcard));
    }
    
    /**
     * Copy files accepted by the filter from the current remote
     * directory to the local directory.
     * 
     * @param localDir local directory
     * @param filter file filter, executed against the java.io.File of a given file
     */
    @Override
    public void mget(String localDir, FileFilter filter)
        throws IOException, FTPException, ParseException {
        log.debug("mget(" + localDir + "," + filter.toString() + ")");
        recursiveOperations.getFilesFromCurrentDir(this, localDir, filter);
    }

    /**
     * Copy a directory from the remote host to the local machine.
     * 
     * @param localDir local directory
     * @param remoteDir remote directory
     * @param wildcard file wildcard
     * @param searchSubdirs if true then also copy subdirectories of remoteDir
     * @throws FTPException
     */
    @Override
    public void mget(String localDir, String remoteDir, String wildcard, boolean searchSubdirs)
        throws FTPException, IOException, ParseException {
        log.debug("mget(" + localDir + "," + remoteDir + "," + wildcard + "," + searchSubdirs + ")");
        recursiveOperations.get(this, localDir, remoteDir, new WildcardFilter(wildcard), searchSubdirs);
    }    

    /**
     * Copy a directory from the remote host to the local machine.
     * 
     * @param localDir local directory
     * @param remoteDir remote directory
     * @param filter file filter, executed against the java.io.File of a given file
     * @param searchSubdirs if true then also copy subdirectories of remoteDir
     * @throws FTPException
     */
    @Override
    public void mget(String localDir, String remoteDir, FileFilter filter, boolean searchSubdirs)
        throws FTPException, IOException, ParseException {
        log.debug("mget(" + localDir + "," + remoteDir + "," + filter.toString() + "," + searchSubdirs + ")");
        recursiveOperations.get(this, localDir, remoteDir, filter, searchSubdirs);
    }
    
    /**
     * @see com.enterprisedt.net.ftp.FTPClientInterface#getCountBeforeSleep()
     */
    @Override
    public int getCountBeforeSleep() {
        return recursiveOperations.getCountBeforeSleep();
    }

    /**
     * Set the number of files to batch up before allowing the connection to
     * rest.
     * 
     * @param countBeforeSleep The countBeforeSleep to set.
     */
    @Override
    public void setCountBeforeSleep(int countBeforeSleep) {
        recursiveOperations.setCountBeforeSleep(countBeforeSleep);
    }

    /**
     * @see com.enterprisedt.net.ftp.FTPClientInterface#isSleepEnabled()
     */
    @Override
    public boolean isSleepEnabled() {
        return recursiveOperations.isSleepEnabled();
    }
    
    /**
     * Enable or disable the sleep after uploading a batch of files.
     * 
     * @param sleepEnabled true to enable sleep, false to disable
     */
    @Override
    public void setSleepEnabled(boolean sleepEnabled) {
        recursiveOperations.setSleepEnabled(sleepEnabled);
    }
    
    /**
     * @see com.enterprisedt.net.ftp.FTPClientInterface#getSleepTime()
     */
    @Override
    public int getSleepTime() {
        return recursiveOperations.getSleepTime();
    }

    /**
     * Set the time to rest after batching up a number of files.
     * 
     * @param sleepTime The sleepTime to set.
     */
    @Override
    public void setSleepTime(int sleepTime) {
        recursiveOperations.setSleepTime(sleepTime);
    }

    /**
     * Send a keep alive packet to keep the connection alive. We're using
     * the SSH_FXP_REALPATH command to actually do this. 
     * 
     */
    @Override
    public void keepAlive() throws IOException, FTPException {
        log.debug("keepAlive() called - sending SSH_FXP_REALPATH");
        if(sftpClient != null) {
            // A path request serves as the keep-alive. When not connected, it logs a warning
            // instead of throwing.
            sftpClient.getAbsolutePath(".");
        }
        else {
            log.warn("Could not send SSH_FXP_REALPATH for keepAlive()");
        }
    }
    
    /**
     * Disconnects from the remote server 
     */    
    @Override
    public void quit() throws IOException, FTPException {
            // sftpClient is set to null before the SSH teardown, so connected() reports false from
            // that point on.
            checkConnection(true);
            sftpClient.quit();
            sftpClient = null;
            ssh.disconnect();
        	ssh.close();
        	// A fresh SshClient replaces the closed one so that this object can connect() again.
        	// Settings are reapplied after the field is reassigned because applySshSettings writes
        	// to the ssh field.
        	ssh = new SshClient();
            applySshSettings(ssh);
    }
    
    /**
     * Disconnect immediately. Terminate without waiting
     * for disconnect to be acknowledged.
     */
    @Override
    public void quitImmediately() throws IOException, FTPException {
        // Unlike quit(), this performs no connection check and tolerates a null sftpClient. It can
        // be called in any state, including before connect or after quit.
        if(sftpClient != null) {
            sftpClient.quitImmediately();
            sftpClient = null;
        }
        ssh.disconnectImmediately();
    	ssh.close();
        sftpClient = null;
    	ssh = new SshClient();
        applySshSettings(ssh);
    }
    
    // METHODS
    
    /**
     * Apply the settings to the SSH client.
     * 
     * @param client SshClient
     */
    private void applySshSettings(SshClient client) {
        // Settings are applied to the ssh field, not to the argument. Callers assign the client to
        // ssh before calling.
        ssh.setMaxPacketSize(this.maxPacketSize);
        ssh.setSocketTimeout((int)serverResponseTimeout);
    }
    
    /**
     * Check transfer mode by filename and switch to that if
     * detectTransferMode enabled
     * 
     * @param fileName
     */
    private void autodetectTransferType(String fileName) {
        // The type only changes when the name matches the opposite mode. Names that match neither
        // ASCII nor BINARY patterns leave the current type unchanged.
        if (detectTransferMode) {
            if (FileTypes.ASCII.matches(fileName) && transferType.equals(FTPTransferType.BINARY)) {
                // setType is used rather than the field so that a live SftpClient also gets the
                // new type and EOL.
                setType(FTPTransferType.ASCII);
                log.debug("Autodetect on - changed transfer type to ASCII");
            }
            else
            if (FileTypes.BINARY.matches(fileName) && transferType.equals(FTPTransferType.ASCII)) {
                setType(FTPTransferType.BINARY);
                log.debug("Autodetect on - changed transfer type to binary");
            }
        }                        
    }

    @Override
    public String toString() {
        // The format is "[SFTP,host,port,id]".
        StringBuffer buf = new StringBuffer("[");
        buf.append("SFTP").append(",")
          .append(getRemoteHost()).append(",")
          .append(getRemotePort()).append(",")
          .append(getId()).append("]");
        return buf.toString();
    }
}
