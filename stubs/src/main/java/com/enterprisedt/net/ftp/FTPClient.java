// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.FTPClient (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.ftp;

import com.enterprisedt.net.ftp.internal.FTPDataSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.Date;

/**
 * Plain FTP client. setRemoteHost, connect, login, chdir and quit do real FTP by handing on to
 * commons-net's FTPClient and throw FTPException (with the server's reply code) when the server
 * refuses; the other members are plain.
 */
public class FTPClient implements FTPClientInterface
{
    protected String remoteHost;
    protected int controlPort = 21;
    protected int timeout;
    protected String controlEncoding;
    protected FTPMessageListener messageListener;
    protected FTPControlSocket control;
    protected FTPReply lastReply;
    protected FTPReply lastValidReply;
    protected FTPDataSocket data;
    protected BandwidthThrottler throttler;

    /** the commons-net client the real members hand on to */
    private final org.apache.commons.net.ftp.FTPClient ftp = new org.apache.commons.net.ftp.FTPClient();

    public void setRemoteHost(String remoteHost) throws IOException, FTPException
    {
        this.remoteHost = remoteHost;
    }

    /** Connects to the remote host on the control port. */
    public void connect() throws IOException, FTPException
    {
        ftp.connect(remoteHost, controlPort);
        if (!org.apache.commons.net.ftp.FTPReply.isPositiveCompletion(ftp.getReplyCode()))
        {
            FTPException ex = failure();
            ftp.disconnect();
            throw ex;
        }
    }

    public void login(String user, String password) throws IOException, FTPException
    {
        if (!ftp.login(user, password))
            throw failure();
    }

    public void chdir(String dir) throws IOException, FTPException
    {
        if (!ftp.changeWorkingDirectory(dir))
            throw failure();
    }

    /** Logs out and closes the connection. */
    public void quit() throws IOException, FTPException
    {
        try
        {
            if (!ftp.logout())
                throw failure();
        }
        finally
        {
            ftp.disconnect();
        }
    }

    /** @return the server's last reply as an FTPException */
    private FTPException failure()
    {
        return new FTPException(ftp.getReplyString().trim(), ftp.getReplyCode());
    }

    protected void checkConnection(boolean shouldBeConnected) throws FTPException { }
    protected void initialize(FTPControlSocket control) throws IOException, FTPException { }
    protected void postTransferChecks(String localFile, String remoteFile, FTPTransferType transferType, boolean append) throws FTPException, IOException { }
    protected void postTransferChecks(byte[] localData, String remoteFile, FTPTransferType transferType, boolean append) throws FTPException, IOException { }
    protected InputStream getInputStream() throws IOException { return null; }
    protected OutputStream getOutputStream() throws IOException { return null; }

    public String getId() { return null; }
    public void setId(String id) { }
    public void setRemotePort(int remotePort) throws FTPException { controlPort = remotePort; }
    /**
     * The timeout is only stored and is never handed to the commons-net client, unlike edtFTPj,
     * which sets it on the connection's socket.
     */
    public void setTimeout(int millis) throws IOException, FTPException { timeout = millis; }
    public void setNetworkBufferSize(int size) { }
    public void setTransferBufferSize(int size) { }
    public void setDetectTransferMode(boolean detectTransferMode) { }
    public boolean getDetectTransferMode() { return false; }
    public void setFileLockingEnabled(boolean fileLockingEnabled) { }
    public boolean getFileLockingEnabled() { return false; }
    /**
     * The encoding is ignored here, whereas edtFTPj uses it for the control channel.
     */
    public void setControlEncoding(String encoding) throws FTPException { }
    public void setConnectMode(FTPConnectMode mode) { }
    public void setActivePortRange(int lowest, int highest) throws FTPException { }
    public void setMessageListener(FTPMessageListener listener) { }
    public void setFTPFileFactory(FTPFileFactory factory) { }
    public FTPReply getLastReply() { return null; }
    public FTPTransferType getType() { return null; }
    public void setType(FTPTransferType type) throws IOException, FTPException { }
    public void setProgressMonitor(FTPProgressMonitor monitor) { }
    public void setProgressMonitor(FTPProgressMonitor monitor, long interval) { }
    public long getMonitorInterval() { return 0; }
    public void setMonitorInterval(long interval) { }
    public int getDeleteCount() { return 0; }
    public void resetDeleteCount() { }
    public int getDownloadCount() { return 0; }
    public void resetDownloadCount() { }
    public int getUploadCount() { return 0; }
    public void resetUploadCount() { }

    /**
     * This three-argument login does nothing and raises no error, unlike the library, which logs
     * in and also sends the account information.
     */
    public void login(String user, String password, String accountInfo) throws IOException, FTPException { }
    public void account(String accountInfo) throws IOException, FTPException { }
    public String quote(String command) throws IOException, FTPException { return null; }
    public String executeCommand(String command) throws IOException, FTPException { return null; }
    public String system() throws IOException, FTPException { return null; }
    public void keepAlive() throws IOException, FTPException { }
    /**
     * This returns false even after a successful connect, unlike the library, which reports the
     * live connection.
     */
    public boolean connected() { return false; }
    public void quitImmediately() throws IOException, FTPException { }
    public String pwd() throws IOException, FTPException { return null; }
    public void cdup() throws IOException, FTPException { }
    public void mkdir(String dir) throws IOException, FTPException { }
    public void rmdir(String dir) throws IOException, FTPException { }
    public void delete(String remoteFile) throws IOException, FTPException { }
    public void rename(String from, String to) throws IOException, FTPException { }
    public long size(String remoteFile) throws IOException, FTPException { return 0; }
    public Date modtime(String remoteFile) throws IOException, FTPException { return null; }
    public void setModTime(String path, Date modTime) throws IOException, FTPException { }
    public boolean exists(String remoteFile) throws IOException, FTPException { return false; }
    public boolean existsFile(String remoteFile) throws IOException, FTPException { return false; }
    /**
     * Listings return null here rather than the names in the remote directory.
     */
    public String[] dir() throws IOException, FTPException { return null; }
    public String[] dir(String dirname) throws IOException, FTPException { return null; }
    public String[] dir(String dirname, boolean full) throws IOException, FTPException { return null; }
    public FTPFile[] dirDetails(String dirname) throws IOException, FTPException, ParseException { return null; }
    public void dirDetails(String dirname, DirectoryListCallback lister) throws IOException, FTPException, ParseException { }
    /**
     * Uploads send nothing and return null.
     */
    public String put(String localPath, String remoteFile) throws IOException, FTPException { return null; }
    public String put(String localPath, String remoteFile, boolean append) throws IOException, FTPException { return null; }
    public String put(InputStream srcStream, String remoteFile) throws IOException, FTPException { return null; }
    public String put(InputStream srcStream, String remoteFile, boolean append) throws IOException, FTPException { return null; }
    public String put(byte[] bytes, String remoteFile) throws IOException, FTPException { return null; }
    public String put(byte[] bytes, String remoteFile, boolean append) throws IOException, FTPException { return null; }
    /**
     * Downloads fetch nothing, and the byte-array form returns null.
     */
    public void get(String localPath, String remoteFile) throws IOException, FTPException { }
    public void get(OutputStream destStream, String remoteFile) throws IOException, FTPException { }
    public byte[] get(String remoteFile) throws IOException, FTPException { return null; }
    public void resume() throws FTPException { }
    public void resumeNextDownload(long offset) throws FTPException { }
    public void cancelResume() throws IOException, FTPException { }
    public void cancelTransfer() { }
}
