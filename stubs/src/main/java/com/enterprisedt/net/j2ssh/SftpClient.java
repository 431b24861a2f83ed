// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.j2ssh.SftpClient (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.j2ssh;

import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.FTPTransferType;
import com.enterprisedt.net.ftp.WildcardFilter;
import com.enterprisedt.net.j2ssh.sftp.DirectoryListCallback;
import com.enterprisedt.net.j2ssh.sftp.FileAttributes;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;

/** SFTP channel of an SSH connection. */
public class SftpClient
{
    public static final int DEFAULT_BLOCKSIZE = 32768;

    public void setType(FTPTransferType type) { }
    public void setRemoteEOL(String eol) { }
    public void setBlockSize(int size) { }
    public void setControlEncoding(String encoding) { }
    public void setServerResponseTimeout(long timeout) { }
    public void setMaxTransferRate(int bytesPerSecond) { }
    public void setParallelMode(boolean parallelMode) { }
    public void setCheckDirReadableForChDir(boolean check) { }
    public void setFileLockingEnabled(boolean enabled) { }
    /**
     * isClosed always reports true in this stub, while the library's client reports false as long
     * as its SFTP channel is open.
     */
    public boolean isClosed() { return true; }

    /**
     * The transfer methods move no bytes, and ls, stat, getAbsolutePath, pwd and getModTime return
     * null here, where the library transfers the file and returns the server's listing, attributes
     * or paths.
     */
    public void put(String localPath, String remoteFile, FileTransferProgress progress, boolean append, boolean resume) throws IOException, FTPException { }
    public void put(InputStream in, String remoteFile, FileTransferProgress progress, boolean append, boolean resume) throws IOException, FTPException { }
    public void get(String remoteFile, String localPath, FileTransferProgress progress, boolean resume, long offset) throws IOException, FTPException { }
    public void get(String remoteFile, OutputStream out, FileTransferProgress progress, long offset) throws IOException, FTPException { }
    public List ls(String path, WildcardFilter filter) throws IOException, FTPException { return null; }
    public void ls(String path, WildcardFilter filter, DirectoryListCallback callback) throws IOException, FTPException { }
    public FileAttributes stat(String path) throws IOException, FTPException { return null; }
    public String getAbsolutePath(String path) throws IOException, FTPException { return null; }
    public String getSymbolicLinkTarget(String path) throws IOException, FTPException { return null; }
    public void removeFile(String path) throws IOException, FTPException { }
    public void rename(String from, String to) throws IOException, FTPException { }
    public void rm(String path) throws IOException, FTPException { }
    public void mkdir(String path) throws IOException, FTPException { }
    public void chmod(int permissions, String path) throws IOException, FTPException { }
    public void chgrp(int gid, String path) throws IOException, FTPException { }
    public void chown(int uid, String path) throws IOException, FTPException { }
    public void setUmask(String umask) throws FTPException { }
    public String getUmask() throws FTPException { return null; }
    public void cd(String dir) throws IOException, FTPException { }
    public String pwd() throws IOException, FTPException { return null; }
    public Date getModTime(String path) throws IOException, FTPException { return null; }
    public void setModTime(String path, Date modTime) throws IOException, FTPException { }
    public void quit() throws IOException, FTPException { }
    public void quitImmediately() throws IOException, FTPException { }
}
