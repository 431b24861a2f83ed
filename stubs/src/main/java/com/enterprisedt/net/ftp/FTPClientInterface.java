// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.FTPClientInterface (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.ftp;

import java.io.IOException;
import java.text.ParseException;

/** What every FTP, FTPS and SFTP client offers. */
public interface FTPClientInterface
{
    String getId();
    void setRemoteHost(String remoteHost) throws IOException, FTPException;
    void setRemotePort(int remotePort) throws FTPException;
    void setTimeout(int millis) throws IOException, FTPException;
    void setNetworkBufferSize(int size);
    void setDetectTransferMode(boolean detectTransferMode);
    void setFileLockingEnabled(boolean fileLockingEnabled);
    void setControlEncoding(String encoding) throws FTPException;
    void setType(FTPTransferType type) throws IOException, FTPException;
    void connect() throws IOException, FTPException;
    void chdir(String dir) throws IOException, FTPException;
    String pwd() throws IOException, FTPException;
    String[] dir(String dirname, boolean full) throws IOException, FTPException;
    FTPFile[] dirDetails(String dirname) throws IOException, FTPException, ParseException;
    void dirDetails(String dirname, DirectoryListCallback lister) throws IOException, FTPException, ParseException;
    void cancelTransfer();
}
