/*
 * Gives callers a blocking client for FTP, FTPS and SFTP that hands every remote operation to an
 * asynchronous implementation. Each constructor creates one SecureConnectionContext and passes
 * that same object to the settings objects, the proxy settings and the asynchronous
 * implementation, so they all read and write shared connection state. Setters for connection
 * parameters call checkConnection(false) first and so throw once a connection exists. Operations
 * start the matching ...Async call and call endAsync on its result right away, returning its
 * value; some transfers also turn a cancelled result into FTPTransferCancelledException. Static
 * URL helpers map the URL scheme to a Protocol, build a new client, connect it and run one
 * transfer.
 */
package com.enterprisedt.net.ftp;

import com.enterprisedt.net.ftp.async.ChangeDirectoryResult;
import com.enterprisedt.net.ftp.async.DownloadFileResult;
import com.enterprisedt.net.ftp.async.DownloadStreamResult;
import com.enterprisedt.net.ftp.async.ErrorListener;
import com.enterprisedt.net.ftp.async.ExistsResult;
import com.enterprisedt.net.ftp.async.SizeResult;
import com.enterprisedt.net.ftp.async.UploadByteArrayResult;
import com.enterprisedt.net.ftp.async.UploadFileResult;
import com.enterprisedt.net.ftp.async.UploadStreamResult;
import com.enterprisedt.net.ftp.async.internal.AsyncFileTransferClientImpl;
import com.enterprisedt.net.ftp.async.internal.SecureConnectionContext;
import com.enterprisedt.util.proxy.ProxySettings;

import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;

public class SecureFileTransferClient implements FileTransferClientInterface 
{
    /**
     * Runs every remote operation for this client; the constructors create it last, after the
     * context has its settings objects and proxy settings.
     */
    protected AsyncFileTransferClientImpl asyncImpl;
    protected HashMap activeTransferTasks = new HashMap();
    /**
     * Kept here as well as being passed to asyncImpl in setEventListener.
     */
    protected EventListener eventListener;
    /**
     * The one shared context for this client. Getters and setters here read and write it directly,
     * and the settings objects and asyncImpl are built around it.
     */
    protected SecureConnectionContext masterContext;
    protected MultipleTransferSettings multiSettings;
    /**
     * Created at field initialisation, so it already exists when each constructor registers it
     * with the context.
     */
    protected ProxySettings proxySettings = new ProxySettings(); 
    protected AdvancedFTPSettings advancedFTPSettings;
    protected AdvancedGeneralSettings advancedSettings;
    protected AdvancedSSLSettings advancedSSLSettings;
    protected AdvancedSSHSettings advancedSSHSettings;
    
    /**
     * The two pool sizes are passed unchanged to the asynchronous implementation; the rest of the
     * wiring matches the no-argument constructor.
     */
    public SecureFileTransferClient(int initialThreadPoolSize, int maxThreadPoolSize) 
    {
        super();
        // Must come first, because every settings object below and asyncImpl are constructed with
        // this context.
        masterContext = new SecureConnectionContext(); 
        multiSettings = new MultipleTransferSettings(masterContext);
        advancedFTPSettings = new AdvancedFTPSettings(masterContext);
        advancedSettings = new AdvancedGeneralSettings(masterContext);
        advancedSSLSettings = new AdvancedSSLSettings(masterContext);
        advancedSSHSettings = new AdvancedSSHSettings(masterContext);
        masterContext.setProxySettings(proxySettings);        
        asyncImpl = new AsyncFileTransferClientImpl(masterContext, 
            initialThreadPoolSize, maxThreadPoolSize);
    }
    
    /**
     * Same wiring as the sized constructor, but the asynchronous implementation is built without
     * explicit thread pool sizes.
     */
    public SecureFileTransferClient() 
    {
        super();
        masterContext = new SecureConnectionContext();      
        multiSettings = new MultipleTransferSettings(masterContext);
        advancedFTPSettings = new AdvancedFTPSettings(masterContext);
        advancedSettings = new AdvancedGeneralSettings(masterContext);
        advancedSSLSettings = new AdvancedSSLSettings(masterContext);
        advancedSSHSettings = new AdvancedSSHSettings(masterContext);
        masterContext.setProxySettings(proxySettings);
        asyncImpl = new AsyncFileTransferClientImpl(masterContext);
    }
    
    /**
     * Throws when the connection state differs from what the caller needs: true means it must be
     * connected, false means it must not be. For example, setRemoteHost after connect() passes
     * false while isConnected() is true, so the second branch throws.
     */
    protected void checkConnection(boolean shouldBeConnected)
        throws FTPException {
        if (shouldBeConnected && !this.isConnected()) {
            throw new FTPException(
                "The file transfer client has not yet connected to the server.  The " +
                "requested action cannot be performed until after a connection has been " +
                "established.");            
        } else {
            if (!shouldBeConnected && isConnected()) {
                throw new FTPException(
                    "The file transfer client has already been connected to the server.  The " +
                    "requested action must be performed before a connection is established.");             
            }            
        }
            
    }
    
    /**
     * Compares the scheme with equals, so matching is case-sensitive: "ftpes" selects
     * FTPS_EXPLICIT, "sftp" selects SFTP, and "SFTP" or any unknown scheme throws
     * MalformedURLException. The protocol is set before the URL is passed to
     * FileTransferClient.prepareURLTransfer with this client.
     */
    private static void applyProtocol(String protocol, URL url, SecureFileTransferClient client)
        throws FTPException, MalformedURLException, IOException {
        if (protocol.equals("ftp"))
          client.setProtocol(Protocol.FTP);
        else if (protocol.equals("ftps") || protocol.equals("ftpes") 
          || protocol.equals("ftpse"))
          client.setProtocol(Protocol.FTPS_EXPLICIT);
        else if (protocol.equals("ftpis") || protocol.equals("ftpsi"))
          client.setProtocol(Protocol.FTPS_IMPLICIT);
        else if (protocol.equals("sftp"))
          client.setProtocol(Protocol.SFTP);
        else
          throw new MalformedURLException("Unsupported protocol: " + url.getProtocol());
        
        FileTransferClient.prepareURLTransfer(url, client);
    }
    
    private static String getProtocolScheme(String ftpURL) throws MalformedURLException
    {
        int i = ftpURL.indexOf(':');
        if (i < 0) {
            throw new MalformedURLException("No protocol specified");
        }
        return ftpURL.substring(0, i);
    }

    private static String toFtpUrl(String ftpURL) throws MalformedURLException
    {
        int i = ftpURL.indexOf(':');
        if (i < 0) {
            throw new MalformedURLException("No protocol specified");
        }
        return "ftp" + ftpURL.substring(i);
    }
    
    @Override
    public String getRemoteHost() 
    {
        return masterContext.getRemoteHost();
    }
    
    @Override
    public void setRemoteHost(String remoteHost) throws FTPException 
    {
        // Refused once connected, because the host is only used when the connection is set up.
        checkConnection(false);
        masterContext.setRemoteHost(remoteHost);
    }
    
    public Protocol getProtocol()
    {
        return masterContext.getProtocol();
    }

    public void setProtocol(Protocol protocol) throws FTPException
    {
        // Checked before connecting, so the protocol cannot change under an open session.
        checkConnection(false);
        masterContext.setProtocol(protocol);
    }
    
    /**
     * Returns the instance created with this client, which the constructor also registered with
     * the context.
     */
    public ProxySettings getProxySettings()
    {
        return proxySettings;
    }
    
    @Override
    public int getTimeout() 
    {
        return masterContext.getTimeout();
    }
    
    @Override
    public void setTimeout(int timeout) throws FTPException 
    {
        checkConnection(false);
        masterContext.setTimeout(timeout);
    }
    
    @Override
    public int getNetworkBufferSize() 
    {
        return masterContext.getNetworkBufferSize();
    }
    
    @Override
    public void setNetworkBufferSize(int networkBufferSize) 
        throws FTPException 
    {
        checkConnection(false);
        masterContext.setNetworkBufferSize(networkBufferSize);
    }

    @Override
    public int getRemotePort() 
    {
        return masterContext.getRemotePort();
    }
    
    @Override
    public void setRemotePort(int remotePort) throws FTPException 
    {
        checkConnection(false);
        masterContext.setRemotePort(remotePort);
    }

    @Override
    public void setContentType(FTPTransferType contentType)
        throws IOException, FTPException 
    {
        // Unlike the connection parameters, the content type has no connection check and can be
        // changed between transfers on an open connection.
        masterContext.setContentType(contentType);
    }
    
    @Override
    public FTPTransferType getContentType() 
    {
        return masterContext.getContentType();
    }
    
    @Override
    public void setDetectContentType(boolean detectContentType) 
    {
        // No connection check, so detection can be switched on or off between transfers.
        masterContext.setDetectContentType(detectContentType);
    }
    
    @Override
    public boolean isDetectContentType() 
    {
        return masterContext.getDetectContentType();
    }
    
    @Override
    public void setUserName(String userName) throws FTPException 
    {
        checkConnection(false);
        masterContext.setUserName(userName);
    }
    
    @Override
    public String getPassword() 
    {
        return masterContext.getPassword();
    }
    
    @Override
    public void setPassword(String password) throws FTPException 
    {
        checkConnection(false);
        masterContext.setPassword(password);
    }
    
    @Override
    public String getUserName() 
    {
        return masterContext.getUserName();
    }
    
    public void setMaxTransferRate(int thresholdBytesPerSecond) 
    {
        // No connection check; the limit, in bytes per second, is stored on the shared context.
        masterContext.setMaxTransferRate(thresholdBytesPerSecond);
    }
    
    public int getMaxTransferRate() 
    {
        return masterContext.getMaxTransferRate();
    }
    
    public boolean isTransferIntegrityCheck() {
        return masterContext.isTransferIntegrityCheck();
    }

    public void setTransferIntegrityCheck(boolean transferIntegrityCheck) {
        // No connection check; the flag is stored on the shared context.
        masterContext.setTransferIntegrityCheck(transferIntegrityCheck);
    }

    public boolean isCompressionPreferred() {
        return masterContext.isCompressionPreferred();
    }

    public void setCompressionPreferred(boolean compressionPreferred) {
        // No connection check; the flag is stored on the shared context.
        masterContext.setCompressionPreferred(compressionPreferred);
    }

    /* (non-Javadoc)
     * @see com.enterprisedt.net.ftp.FileTransferClientInterface#getAdvancedFTPSettings()
     */
    @Override
    public AdvancedFTPSettings getAdvancedFTPSettings() 
    {
        // Returns the object built in the constructor, so every call gives the same instance.
        return advancedFTPSettings;
    }
    
    /* (non-Javadoc)
     * @see com.enterprisedt.net.ftp.FileTransferClientInterface#getAdvancedSettings()
     */
    @Override
    public AdvancedGeneralSettings getAdvancedSettings() 
    {
        return advancedSettings;
    }

    public AdvancedSSLSettings getAdvancedSSLSettings() 
    {
        return advancedSSLSettings;
    }

    public AdvancedSSHSettings getAdvancedSSHSettings() 
    {
        return advancedSSHSettings;
    }
    
    public MultipleTransferSettings getMultipleTransferSettings() 
    {
        return multiSettings;
    }

    public boolean changeIntoPathDirectory() 
    {
        return masterContext.changeIntoPathDirectory();
    }
    
    public void setChangeIntoPathDirectory(boolean changeIntoPathDirectory) 
    {
        // No connection check; the flag is stored on the shared context.
        masterContext.setChangeIntoPathDirectory(changeIntoPathDirectory);
    }

    public boolean isServerValidationEnabled() 
    {
        return masterContext.isServerValidationEnabled();
    }
    
    /**
     * Synchronized and refused once connected, so the validation setting can only change before
     * connecting.
     */
    public synchronized void setServerValidationEnabled(boolean 
        serverValidationEnabled) throws FTPException 
    {
        checkConnection(false);
        masterContext.setServerValidationEnabled(serverValidationEnabled);
    }
    
    public boolean isKeepAliveEnabled() 
    {
        return masterContext.isKeepAliveEnabled();
    }
    
    /**
     * Synchronized and refused once connected, like setServerValidationEnabled.
     */
    public synchronized void setKeepAliveEnabled(boolean keepAliveEnabled) 
        throws FTPException 
    {
        checkConnection(false);
        masterContext.setKeepAliveEnabled(keepAliveEnabled);
    }
    
    /**
     * Validation is switched on only after the root certificates load. If loading throws, the flag
     * on the context stays as it was.
     */
    public void loadSSLServerValidation(String rootCertificatesPath)
        throws FileNotFoundException, IOException, FTPException 
    {
        checkConnection(false);
        masterContext.loadSSLServerValidation(rootCertificatesPath);
        masterContext.setServerValidationEnabled(true);
    }
    
    /**
     * Same order as the SSL variant: the known hosts are loaded first, and validation is enabled
     * only if that did not throw.
     */
    public void loadSSHServerValidation(String knownHosts)
            throws FileNotFoundException, IOException, FTPException 
    {
        checkConnection(false);
        masterContext.loadSSHServerValidation(knownHosts);
        masterContext.setServerValidationEnabled(true);
    }
    
    @Override
    public boolean isConnected() 
    {
        return masterContext.isConnected();
    }
    
    public String getInitialRemoteDirectory() 
    {
        return masterContext.getInitialRemoteDirectory();
    }
    
    public void setInitialRemoteDirectory(String initialRemoteDirectory) 
        throws FTPException 
    {
        checkConnection(false);
        // Refused once connected, since this directory applies only when a connection is opened.
        masterContext.setInitialRemoteDirectory(initialRemoteDirectory);
    }
    
    @Override
    public String getRemoteDirectory() 
    {
        return masterContext.getRemoteDirectory();
    }
    
    /**
     * Stored on this client and also passed to asyncImpl.
     */
    @Override
    public void setEventListener(com.enterprisedt.net.ftp.EventListener el) 
    {
        eventListener = el;
        asyncImpl.setEventListener(el);
    }
    
    @Override
    public FileStatistics getStatistics()
    {
        return asyncImpl.getStatistics();
    }
        
    @Override
    public void connect() throws FTPException, IOException 
    {
        // Blocking connect: the asynchronous call gets nulls for the leading and trailing
        // arguments, and endAsync is called on its result right away. Errors from that call reach
        // the caller of connect.
        asyncImpl.connectAsync(null, null, null).endAsync();
    }

    @Override
    public String executeCommand(String command) 
        throws FTPException, IOException 
    {
        // Sends the raw command through the same start-then-endAsync pattern and returns the
        // string that endAsync yields.
        return asyncImpl.executeCommandAsync(null, command, null, null).endAsync();
    }
    
    public FTPReply getLastReply() 
    {
        return asyncImpl.getLastReply();
    }
    
    @Override
    public String getSystemType() throws FTPException, IOException 
    {
        return asyncImpl.getSystemTypeAsync(null, null, null).endAsync();
    }

    @Override
    public String[] directoryNameList() throws FTPException, IOException 
    {
        // Passes an empty directory name and false for isLongListing to the two-argument form.
        return directoryNameList("", false);
    }
    
    @Override
    public String[] directoryNameList(String remoteDirectory, 
        boolean isLongListing) 
        throws FTPException, IOException 
    {
        return asyncImpl.directoryNameListAsync(null, remoteDirectory, 
                isLongListing, null, null).endAsync();
    }
    
    @Override
    public FTPFile[] directoryList() 
        throws FTPException, IOException, ParseException 
    {
        return directoryList("");
    }
    
    /**
     * Entries go to the lister instead of being returned; this method returns only after endAsync.
     */
    @Override
    public void directoryList(String remoteDirectory, 
        DirectoryListCallback lister)
        throws FTPException, IOException 
    {
        asyncImpl.directoryListAsync(null, 
            remoteDirectory, lister, null, null).endAsync();
    }
    
    @Override
    public FTPFile[] directoryList(String remoteDirectory) 
        throws FTPException, IOException 
    {
        // Returns the parsed entries that endAsync yields, as an FTPFile array.
        return asyncImpl.directoryListAsync(null, 
            remoteDirectory, null, null).endAsync();
    }
        
    @Override
    public byte[] downloadByteArray(String remoteFileName) 
        throws FTPException, IOException 
    {
        // Returns the whole remote file as the byte array that endAsync yields.
        return asyncImpl.downloadByteArrayAsync(null, remoteFileName, null, null).endAsync();
    }
        
    @Override
    public void downloadFile(String localFilePath, String remoteFileName) 
        throws FTPException, IOException 
    {
        // Defaults to WriteMode.OVERWRITE.
        downloadFile(localFilePath, remoteFileName, WriteMode.OVERWRITE);  
    }
    
    @Override
    public void downloadFile(String localFilePath, String remoteFileName, 
        WriteMode writeMode) throws FTPException, IOException 
    {    
        // endAsync is called first, then the result is checked for cancellation. A cancelled
        // download throws FTPTransferCancelledException instead of returning normally.
        DownloadFileResult dfr = 
            asyncImpl.downloadFileAsync(null, localFilePath, remoteFileName, 
                writeMode, null, null);
        dfr.endAsync();
        if (dfr.isCancelled()) {
            throw new FTPTransferCancelledException();
        }
    }
    
    @Override
    public FileTransferInputStream downloadStream(String remoteFileName)
            throws FTPException, IOException {
        // No endAsync here: the stream comes back at once and the transfer continues as it is
        // read. Any Throwable from getInputStream is rethrown as an FTPException carrying only its
        // message, so the original type and cause are not passed on.
        DownloadStreamResult dsr = 
            asyncImpl.downloadStreamAsync(null, remoteFileName, null, null);     
        try {
            return dsr.getInputStream();
        } catch (Throwable t) {
            throw new FTPException(t.getMessage());
        }
    }
    
    /**
     * Creates a new client for each call, connects it, and opens a stream on the URL path. The
     * client is still connected on return and is handed to ClientInputStream together with the
     * stream.
     */
    public static FileTransferInputStream downloadURLStream(String ftpURL)
        throws MalformedURLException, IOException, FTPException
    {
        String protocol = getProtocolScheme(ftpURL);
        URL url = new URL(toFtpUrl(ftpURL));        
        SecureFileTransferClient client = new SecureFileTransferClient();
        applyProtocol(protocol, url, client);
        client.connect();
        return new ClientInputStream(client.downloadStream(url.getPath()), client);
    }
    
    /**
     * Same setup as downloadURLStream. After connect succeeds, disconnect runs in finally, so it
     * also runs when the download throws.
     */
    public static void downloadURLFile(String localFilePath, String ftpURL)
    throws MalformedURLException, IOException, FTPException
{
    String protocol = getProtocolScheme(ftpURL);
    URL url = new URL(toFtpUrl(ftpURL));        
    SecureFileTransferClient client = new SecureFileTransferClient();
    applyProtocol(protocol, url, client);
    client.connect();
    try {
        client.downloadFile(localFilePath, url.getPath());
    } finally {
        client.disconnect();        
    }
}
    public boolean existsDirectory(String remoteDirectory) 
        throws FTPException, IOException
    {
        // The answer comes from the result object once endAsync has returned.
        ExistsResult er = 
            asyncImpl.existsDirectoryAsync(null, remoteDirectory, null, null);
        er.endAsync();
        return er.exists();
    }

    @Override
    public String uploadFile(String localFilePath, String remoteFile) 
        throws FTPException, IOException 
    {
        // Defaults to WriteMode.OVERWRITE.
        return uploadFile(localFilePath, remoteFile, WriteMode.OVERWRITE);
    }
    
    @Override
    public String uploadFile(String localFilePath, String remoteFile, 
        WriteMode writeMode) 
        throws FTPException, IOException 
    {
        // Waits through endAsync and then checks for cancellation, like downloadFile. Returns the
        // remote name reported by the result.
        UploadFileResult ufr = asyncImpl.uploadFileAsync(null, localFilePath, 
            remoteFile, writeMode, null, null);
        ufr.endAsync();
        if (ufr.isCancelled()) {
            throw new FTPTransferCancelledException();
        }
        return ufr.getRemoteFileName();
    }

    public String uploadByteArray(byte[] contents, String remoteFile, 
        WriteMode writeMode)
        throws FTPException, IOException 
    {
        // Same pattern as uploadFile, with the data taken from the given array instead of a local
        // file.
        UploadByteArrayResult ubar = 
            asyncImpl.uploadByteArrayAsync(null, contents, remoteFile, 
                writeMode, null, null);
        ubar.endAsync();
        if (ubar.isCancelled()) {
            throw new FTPTransferCancelledException();
        }
        return ubar.getRemoteFileName();
    }
    
    @Override
    public FileTransferOutputStream uploadStream(String remoteFileName) 
        throws FTPException 
    {
        // Always uses WriteMode.OVERWRITE. The stream is returned without endAsync, and any
        // failure while getting it is rethrown as an FTPException with only the message.
        UploadStreamResult dsr = 
            asyncImpl.uploadStreamAsync(null, remoteFileName, 
                WriteMode.OVERWRITE, null, null);        
        try {
        return dsr.getOutputStream();
        } catch (Throwable t) {
            throw new FTPException(t.getMessage());
        }        
    }
    
    @Override
    public FileTransferOutputStream uploadStream(String remoteFileName, 
        WriteMode writeMode) throws FTPException {
        // Same as the one-argument form, with the caller's write mode.
        UploadStreamResult dsr = 
            asyncImpl.uploadStreamAsync(null, remoteFileName, 
                writeMode, null, null);        
        try {
        return dsr.getOutputStream();
        } catch (Throwable t) {
            throw new FTPException(t.getMessage());
        }
    }
    
    /**
     * Mirror of downloadURLStream: the connected client is handed to ClientOutputStream together
     * with the upload stream.
     */
    public static FileTransferOutputStream uploadURLStream(String ftpURL)
        throws MalformedURLException, IOException, FTPException
    {
        String protocol = getProtocolScheme(ftpURL);        
        URL url = new URL(toFtpUrl(ftpURL));        
        SecureFileTransferClient client = new SecureFileTransferClient();
        applyProtocol(protocol, url, client);
        client.connect();
        return new ClientOutputStream(client.uploadStream(url.getPath()), client);
    }
    
    /**
     * Mirror of downloadURLFile: disconnect runs in finally once connect has succeeded.
     */
    public static void uploadURLFile(String localFilePath, String ftpURL)
    throws MalformedURLException, IOException, FTPException
    {
        String protocol = getProtocolScheme(ftpURL);        
        URL url = new URL(toFtpUrl(ftpURL));
        SecureFileTransferClient client = new SecureFileTransferClient();
        applyProtocol(protocol, url, client);
        client.connect();
        try {
            client.uploadFile(localFilePath, url.getPath());
        } finally {
            client.disconnect();        
        }
    }
    
    @Override
    public long getSize(String remoteFileName) 
        throws FTPException, IOException 
    {
        // The size is read from the result after endAsync has returned.
        SizeResult sr = asyncImpl.getSizeAsync(null, remoteFileName, null, null);
        sr.endAsync();
        return sr.getSize();
    }
    
    @Override
    public Date getModifiedTime(String remoteFileName) 
    throws FTPException, IOException 
    {
        return asyncImpl.getModifiedTimeAsync(null, remoteFileName, null, null).endAsync();
    }

    @Override
    public synchronized void setModifiedTime(String remoteFileName, 
        Date modifiedTime) 
        throws FTPException, IOException 
    {
        // Synchronized, and blocks through endAsync like the other operations.
        asyncImpl.setModifiedTimeAsync(null, remoteFileName, 
                modifiedTime, null, null).endAsync();
    }

    /**
     * Changes the permissions on the given remote path.
     * 
     * @param remotePath
     *          remote path or file
     * @param permissions
     *          permissions to set
     */
    public synchronized void setPermissions(String remotePath, int permissions) 
        throws FTPException, IOException 
    {    
        // Synchronized, and blocks through endAsync; the permission value is passed on unchanged.
        asyncImpl.setPermissionsAsync(null, remotePath, 
                permissions, null, null).endAsync();
    }
    
    @Override
    public boolean exists(String remotePath) 
    throws FTPException, IOException 
    {
        // Same start-endAsync-read pattern as existsDirectory, but for any remote path.
        ExistsResult er = asyncImpl.existsAsync(null, remotePath, null, null);
        er.endAsync();
        return er.exists();
    }

    @Override
    public void deleteFile(String remoteFile) 
    throws FTPException, IOException 
    {
        asyncImpl.deleteFileAsync(null, remoteFile, null, null).endAsync();
    }

    public void deleteMultipleFiles(String wildcard)
        throws FTPException, IOException 
    {
        // Deletes the files that match the wildcard; no directory or recursion flag is given here.
        asyncImpl.deleteMultipleFilesAsync(null, wildcard, null, null).endAsync();            
    }
    
    public void deleteMultipleFiles(FileFilter filter)
        throws FTPException, IOException 
    {
        asyncImpl.deleteMultipleFilesAsync(null, filter, null, null).endAsync();
    }

    public void deleteMultipleFiles(String remoteDirectory, String wildcard, 
        boolean recursive) throws FTPException, IOException 
    {
        // The remote directory and the recursive flag are passed through unchanged.
        asyncImpl.deleteMultipleFilesAsync(null, remoteDirectory, 
                wildcard, recursive, null, null).endAsync();            
    }
    
    public void deleteMultipleFiles(String remoteDirectory, FileFilter filter, 
            boolean recursive) throws FTPException, IOException 
    {
        asyncImpl.deleteMultipleFilesAsync(null, remoteDirectory, 
                filter, recursive, null, null).endAsync();
    }

    @Override
    public void rename(String from, String to)
        throws FTPException, IOException 
    {
        // Blocks through endAsync like the other operations.
        asyncImpl.renameAsync(null, from, to, null, null).endAsync();
    }
    
    @Override
    public void changeDirectory(String directory) 
        throws FTPException, IOException 
    {
        // The context is updated only after endAsync returns without an exception, so a failed
        // change leaves getRemoteDirectory unchanged. The stored path is the one reported by the
        // result.
        ChangeDirectoryResult cdr = 
            asyncImpl.changeDirectoryAsync(null, directory, null, null);
        cdr.endAsync();
        masterContext.setRemoteDirectory(cdr.getRemoteDirectory());
    }
    
    @Override
    public void changeToParentDirectory() 
        throws FTPException, IOException 
    {
        // Same as changeDirectory: the new directory comes from the result and is copied to the
        // context only after success.
        ChangeDirectoryResult cdr = 
            asyncImpl.changeToParentDirectoryAsync(null, null, null);
        cdr.endAsync();
        masterContext.setRemoteDirectory(cdr.getRemoteDirectory());
    }
    
    @Override
    public void createDirectory(String directory) 
        throws FTPException, IOException 
    {
        asyncImpl.createDirectoryAsync(null, directory, null, null).endAsync();
    }

    @Override
    public void deleteDirectory(String directory) 
        throws FTPException, IOException  
    {
        asyncImpl.deleteDirectoryAsync(null, directory, null, null).endAsync();
    }
    
    public void deleteDirectory(String directory, boolean recursive) 
        throws FTPException, IOException  
    {
        // The recursive flag is passed through; the one-argument form does not pass it.
        asyncImpl.deleteDirectoryAsync(null, directory, 
                recursive, null, null).endAsync();
    }

    public void uploadMultiple(String localDirectory, FileFilter filter)
        throws FTPException, IOException 
    {
        // The local directory and filter are passed through; no remote directory is given here.
        asyncImpl.uploadMultipleAsync(null, 
            localDirectory, filter, null, null).endAsync();
    }

    public void uploadMultiple(String localDirectory, String wildcard) 
        throws FTPException, IOException 
    {
        asyncImpl.uploadMultipleAsync(null, 
            localDirectory, wildcard, null, null).endAsync();
    }
    
    public void uploadMultiple(String localDirectory, String remoteDirectory,
            String wildcard, boolean recursive) throws FTPException, IOException 
    {
        // The four-argument forms also take the remote directory and a recursive flag.
        asyncImpl.uploadMultipleAsync(null, 
            localDirectory, remoteDirectory, wildcard, recursive, null, null).endAsync();
    }
    
    public void uploadMultiple(String localDirectory, String remoteDirectory,
            FileFilter filter, boolean recursive) throws FTPException, IOException 
    {
        asyncImpl.uploadMultipleAsync(null, 
            localDirectory, remoteDirectory, filter, recursive, null, null).endAsync();
    }
    
    public void downloadMultiple(String localDirectory, FileFilter filter) 
        throws FTPException, IOException
    {
        // Mirror of uploadMultiple, with local and remote roles swapped.
        asyncImpl.downloadMultipleAsync(null, 
            localDirectory, filter, null, null).endAsync();
    }

    public void downloadMultiple(String localDirectory, String wildcard)
        throws FTPException, IOException
    {
        asyncImpl.downloadMultipleAsync(null, 
            localDirectory, wildcard, null, null).endAsync();
    }

    public void downloadMultiple(String localDirectory, String remoteDirectory,
            String wildcard, boolean recursive) throws FTPException, IOException 
    {
        asyncImpl.downloadMultipleAsync(null, 
            localDirectory, remoteDirectory, wildcard, recursive, null, null).endAsync();
    }
    
    public void downloadMultiple(String localDirectory, String remoteDirectory,
            FileFilter filter, boolean recursive) throws FTPException, IOException 
    {
        asyncImpl.downloadMultipleAsync(null, 
            localDirectory, remoteDirectory, filter, recursive, null, null).endAsync();
    }
    
    @Override
    public void disconnect() throws FTPException, IOException 
    {
        // Passes false for forceImmediate.
        asyncImpl.disconnectAsync(null, false, null, null).endAsync();
    }
    
    @Override
    public void disconnect(boolean forceImmediate) 
        throws FTPException, IOException 
    {
        asyncImpl.disconnectAsync(null, forceImmediate, 
            null, null).endAsync();
    }

    public void addErrorListener(ErrorListener el) 
    {
        // Passed straight to asyncImpl; this class keeps no list of its own.
        asyncImpl.addErrorListener(el);
    }
    
    protected void shutdown(boolean immediately) 
    {
        // Passes the immediate flag straight to the asynchronous implementation.
        asyncImpl.shutdown(immediately);
    }

    @Override
    public void finalize() 
    {
        // Runs when the garbage collector finalizes this client and requests an immediate
        // shutdown.
        shutdown(true);
    }

    @Override
    public void cancelAllTransfers() 
    {
        // If a blocked downloadFile, uploadFile or uploadByteArray then sees its result marked as
        // cancelled, that call throws FTPTransferCancelledException.
        asyncImpl.cancelAllTransfers();
    }
}
