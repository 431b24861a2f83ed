// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.internal.ConnectionContext (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.ftp.internal;

import com.enterprisedt.net.ftp.FTPTransferType;

/** Connection settings shared by a file transfer client's connections. */
public abstract class ConnectionContext implements Cloneable
{
    private String remoteHost;
    private int remotePort;
    private String userName;
    private String password;
    private int timeout;
    private FTPTransferType contentType = FTPTransferType.BINARY;
    private boolean detectContentType;
    private int networkBufferSize;

    public String getRemoteHost() { return remoteHost; }
    public void setRemoteHost(String remoteHost) { this.remoteHost = remoteHost; }
    public int getRemotePort() { return remotePort; }
    public void setRemotePort(int remotePort) { this.remotePort = remotePort; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public int getTimeout() { return timeout; }
    public void setTimeout(int timeout) { this.timeout = timeout; }
    public FTPTransferType getContentType() { return contentType; }
    public void setContentType(FTPTransferType contentType) { this.contentType = contentType; }
    public boolean getDetectContentType() { return detectContentType; }
    public void setDetectContentType(boolean detectContentType) { this.detectContentType = detectContentType; }
    /**
     * These four getters give fixed values (null, 0, 0, false) with no field or setter behind
     * them, whereas the library's context holds settings that the client can change.
     */
    public String getControlEncoding() { return null; }
    public int getNetworkBufferSize() { return networkBufferSize; }
    public void setNetworkBufferSize(int networkBufferSize) { this.networkBufferSize = networkBufferSize; }
    public int getTransferBufferSize() { return 0; }
    public long getTransferNotifyInterval() { return 0; }
    public boolean getFileLockingEnabled() { return false; }

    public abstract String getRemoteDirectory();

    @Override
    public Object clone()
    {
        try
        {
            return super.clone();
        }
        catch (CloneNotSupportedException ex)
        {
            throw new IllegalStateException(ex);
        }
    }
}
