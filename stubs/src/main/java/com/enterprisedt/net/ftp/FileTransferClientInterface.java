// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.FileTransferClientInterface (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.ftp;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;

/** The file transfer client facade: one connection setting for FTP, FTPS and SFTP alike. */
public interface FileTransferClientInterface
{
    String getRemoteHost();
    void setRemoteHost(String remoteHost) throws FTPException;
    int getRemotePort();
    void setRemotePort(int remotePort) throws FTPException;
    int getTimeout();
    void setTimeout(int timeout) throws FTPException;
    int getNetworkBufferSize();
    void setNetworkBufferSize(int networkBufferSize) throws FTPException;
    FTPTransferType getContentType();
    void setContentType(FTPTransferType contentType) throws IOException, FTPException;
    boolean isDetectContentType();
    void setDetectContentType(boolean detectContentType);
    String getUserName();
    void setUserName(String userName) throws FTPException;
    String getPassword();
    void setPassword(String password) throws FTPException;
    AdvancedFTPSettings getAdvancedFTPSettings();
    AdvancedGeneralSettings getAdvancedSettings();
    boolean isConnected();
    String getRemoteDirectory();
    void setEventListener(EventListener listener);
    FileStatistics getStatistics();
    void connect() throws FTPException, IOException;
    String executeCommand(String command) throws FTPException, IOException;
    String getSystemType() throws FTPException, IOException;
    String[] directoryNameList() throws FTPException, IOException;
    String[] directoryNameList(String remoteDirectory, boolean isLongListing) throws FTPException, IOException;
    FTPFile[] directoryList() throws FTPException, IOException, ParseException;
    FTPFile[] directoryList(String remoteDirectory) throws FTPException, IOException, ParseException;
    void directoryList(String remoteDirectory, DirectoryListCallback lister) throws FTPException, IOException, ParseException;
    byte[] downloadByteArray(String remoteFileName) throws FTPException, IOException;
    void downloadFile(String localFilePath, String remoteFileName) throws FTPException, IOException;
    void downloadFile(String localFilePath, String remoteFileName, WriteMode writeMode) throws FTPException, IOException;
    FileTransferInputStream downloadStream(String remoteFileName) throws FTPException, IOException;
    String uploadFile(String localFilePath, String remoteFileName) throws FTPException, IOException;
    String uploadFile(String localFilePath, String remoteFileName, WriteMode writeMode) throws FTPException, IOException;
    FileTransferOutputStream uploadStream(String remoteFileName) throws FTPException, IOException;
    FileTransferOutputStream uploadStream(String remoteFileName, WriteMode writeMode) throws FTPException, IOException;
    long getSize(String remoteFileName) throws FTPException, IOException;
    Date getModifiedTime(String remoteFileName) throws FTPException, IOException;
    void setModifiedTime(String remoteFileName, Date modifiedTime) throws FTPException, IOException;
    boolean exists(String remoteFileName) throws FTPException, IOException;
    void deleteFile(String remoteFileName) throws FTPException, IOException;
    void rename(String renameFromName, String renameToName) throws FTPException, IOException;
    void changeDirectory(String directory) throws FTPException, IOException;
    void changeToParentDirectory() throws FTPException, IOException;
    void createDirectory(String directory) throws FTPException, IOException;
    void deleteDirectory(String directory) throws FTPException, IOException;
    void disconnect() throws FTPException, IOException;
    void disconnect(boolean immediate) throws FTPException, IOException;
    void cancelAllTransfers();
}
