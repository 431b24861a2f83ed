// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.pro.ProFTPClientInterface (not available from any registry); only the members this project's files use.
// Compiled with 001_au (stubs/src/vendored is one of its source folders) because it names FTPProgressMonitorEx, which names the vendored TransferDirection.
package com.enterprisedt.net.ftp.pro;

import com.enterprisedt.net.ftp.FTPClientInterface;
import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.FTPProgressMonitor;
import com.enterprisedt.net.ftp.FTPProgressMonitorEx;
import com.enterprisedt.net.ftp.FTPTransferType;
import com.enterprisedt.util.proxy.ProxySettings;

import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.Date;

/**
 * What the PRO clients (FTP, FTPS and SFTP) offer. The two FTPProgressMonitorEx members are
 * default (plain) methods, as ProFTPClient inherits the rest from the stubs' FTPClient, which
 * cannot name FTPProgressMonitorEx.
 */
public interface ProFTPClientInterface extends FTPClientInterface
{
    void setId(String id);
    ProxySettings getProxySettings();
    boolean getFileLockingEnabled();
    boolean getDetectTransferMode();
    int getMaxTransferRate();
    void setMaxTransferRate(int thresholdBytesPerSecond);
    FTPTransferType getType();
    boolean connected();
    void keepAlive() throws IOException, FTPException;
    void quit() throws IOException, FTPException;
    void quitImmediately() throws IOException, FTPException;
    String executeCommand(String command) throws IOException, FTPException;
    String system() throws IOException, FTPException;

    void setProgressMonitor(FTPProgressMonitor monitor);
    void setProgressMonitor(FTPProgressMonitor monitor, long interval);
    long getMonitorInterval();
    void setMonitorInterval(long interval);

    /**
     * Here getProgressMonitorEx always gives null and setProgressMonitorEx drops the monitor it is
     * given, whereas the edtFTPj/PRO clients keep the monitor last set, return it and report
     * transfer progress to it.
     */
    default FTPProgressMonitorEx getProgressMonitorEx()
    {
        return null;
    }

    default void setProgressMonitorEx(FTPProgressMonitorEx monitor)
    {
    }

    int getDeleteCount();
    void resetDeleteCount();
    int getDownloadCount();
    void resetDownloadCount();
    int getUploadCount();
    void resetUploadCount();

    String[] dir() throws IOException, FTPException;
    String[] dir(String dirname) throws IOException, FTPException;
    void cdup() throws IOException, FTPException;
    void mkdir(String dir) throws IOException, FTPException;
    void rmdir(String dir) throws IOException, FTPException;
    void rmdir(String dir, boolean recurse) throws IOException, FTPException, ParseException;
    void delete(String remoteFile) throws IOException, FTPException;
    void rename(String from, String to) throws IOException, FTPException;
    long size(String remoteFile) throws IOException, FTPException;
    boolean exists(String remoteFile) throws IOException, FTPException;
    Date modtime(String remoteFile) throws IOException, FTPException;
    void setModTime(String path, Date modTime) throws IOException, FTPException;

    String put(String localPath, String remoteFile) throws IOException, FTPException;
    String put(String localPath, String remoteFile, boolean append) throws IOException, FTPException;
    String put(InputStream srcStream, String remoteFile) throws IOException, FTPException;
    String put(InputStream srcStream, String remoteFile, boolean append) throws IOException, FTPException;
    String put(byte[] bytes, String remoteFile) throws IOException, FTPException;
    String put(byte[] bytes, String remoteFile, boolean append) throws IOException, FTPException;
    void get(String localPath, String remoteFile) throws IOException, FTPException;
    void get(OutputStream destStream, String remoteFile) throws IOException, FTPException;
    byte[] get(String remoteFile) throws IOException, FTPException;
    void resume() throws FTPException;
    void resumeNextDownload(long offset) throws FTPException;
    void cancelResume() throws IOException, FTPException;

    void mdelete(String wildcard) throws IOException, FTPException, ParseException;
    void mdelete(FileFilter filter) throws IOException, FTPException, ParseException;
    void mdelete(String remoteDir, String wildcard, boolean recurse) throws IOException, FTPException, ParseException;
    void mdelete(String remoteDir, FileFilter filter, boolean recurse) throws IOException, FTPException, ParseException;
    void mput(String localDir, String wildcard) throws IOException, FTPException;
    void mput(String localDir, FileFilter filter) throws IOException, FTPException;
    void mput(String localDir, String remoteDir, String wildcard, boolean recurse) throws IOException, FTPException;
    void mput(String localDir, String remoteDir, FileFilter filter, boolean recurse) throws IOException, FTPException;
    void mget(String localDir, String wildcard) throws IOException, FTPException, ParseException;
    void mget(String localDir, FileFilter filter) throws IOException, FTPException, ParseException;
    void mget(String localDir, String remoteDir, String wildcard, boolean recurse) throws IOException, FTPException, ParseException;
    void mget(String localDir, String remoteDir, FileFilter filter, boolean recurse) throws IOException, FTPException, ParseException;

    int getCountBeforeSleep();
    void setCountBeforeSleep(int countBeforeSleep);
    boolean isSleepEnabled();
    void setSleepEnabled(boolean sleepEnabled);
    int getSleepTime();
    void setSleepTime(int sleepTime);
}
