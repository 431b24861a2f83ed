// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.async.internal.AsyncFileTransferClientImpl (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.ftp.async.internal;

import com.enterprisedt.net.ftp.DirectoryListCallback;
import com.enterprisedt.net.ftp.EventListener;
import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.FTPReply;
import com.enterprisedt.net.ftp.FileStatistics;
import com.enterprisedt.net.ftp.FileTransferClientInterface;
import com.enterprisedt.net.ftp.WriteMode;
import com.enterprisedt.net.ftp.async.AsyncCallback;
import com.enterprisedt.net.ftp.async.ChangeDirectoryResult;
import com.enterprisedt.net.ftp.async.ConnectResult;
import com.enterprisedt.net.ftp.async.CreateDirectoryResult;
import com.enterprisedt.net.ftp.async.DeleteDirectoryResult;
import com.enterprisedt.net.ftp.async.DeleteFileResult;
import com.enterprisedt.net.ftp.async.DeleteMultipleFilesResult;
import com.enterprisedt.net.ftp.async.DirectoryListCallbackResult;
import com.enterprisedt.net.ftp.async.DirectoryListResult;
import com.enterprisedt.net.ftp.async.DirectoryNameListResult;
import com.enterprisedt.net.ftp.async.DisconnectResult;
import com.enterprisedt.net.ftp.async.DownloadByteArrayResult;
import com.enterprisedt.net.ftp.async.DownloadFileResult;
import com.enterprisedt.net.ftp.async.DownloadMultipleResult;
import com.enterprisedt.net.ftp.async.DownloadStreamResult;
import com.enterprisedt.net.ftp.async.ExecuteCommandResult;
import com.enterprisedt.net.ftp.async.ExistsResult;
import com.enterprisedt.net.ftp.async.GetSystemTypeResult;
import com.enterprisedt.net.ftp.async.ModifiedTimeResult;
import com.enterprisedt.net.ftp.async.PermissionsResult;
import com.enterprisedt.net.ftp.async.RenameResult;
import com.enterprisedt.net.ftp.async.SizeResult;
import com.enterprisedt.net.ftp.async.UploadByteArrayResult;
import com.enterprisedt.net.ftp.async.UploadFileResult;
import com.enterprisedt.net.ftp.async.UploadMultipleResult;
import com.enterprisedt.net.ftp.async.UploadStreamResult;
import com.enterprisedt.net.ftp.async.ErrorListener;
import com.enterprisedt.net.ftp.internal.ConnectionContext;

import java.io.FileFilter;
import java.io.IOException;
import java.util.Date;

/** Runs a file transfer client's operations as tasks on a pool of connections; each *Async method returns the operation's result. */
public class AsyncFileTransferClientImpl
{
    /**
     * Both constructors ignore their arguments in this stub, so no context is kept and no
     * connection pool is created, while the library's client builds its pool from the given
     * context and pool sizes.
     */
    public AsyncFileTransferClientImpl(ConnectionContext context) { }
    public AsyncFileTransferClientImpl(ConnectionContext context, int initialPoolSize, int maxPoolSize) { }

    public ConnectionContext getApplicableContext() { return null; }
    public FileStatistics getStatistics() { return null; }
    public FTPReply getLastReply() { return null; }
    public void setEventListener(EventListener listener) { }
    public void addErrorListener(ErrorListener listener) { }
    /**
     * The getters here return null whatever was set before, so a disconnect callback or context
     * passed in is never handed back, unlike the library, which keeps and returns them.
     */
    public AsyncCallback.Disconnect getDisconnectCallback() { return null; }
    public void setDisconnectCallback(AsyncCallback.Disconnect callback) { }
    /**
     * cancelAllTransfers and shutdown do nothing in this stub, whereas in the library they stop
     * the running transfers and the connection pool.
     */
    public void cancelAllTransfers() { }
    public void shutdown(boolean immediately) { }

    /**
     * Every Async method in this stub starts no task, never calls its callback and returns null,
     * where the library queues the operation and returns its result object at once; code that
     * reads the returned result gets a NullPointerException against this stub.
     */
    public ConnectResult connectAsync(FileTransferClientInterface client, AsyncCallback.Connect callback, Object tag) throws FTPException { return null; }
    public DisconnectResult disconnectAsync(FileTransferClientInterface client, boolean immediate, AsyncCallback.Disconnect callback, Object tag) throws FTPException { return null; }
    public ExecuteCommandResult executeCommandAsync(FileTransferClientInterface client, String command, AsyncCallback.ExecuteCommand callback, Object tag) throws FTPException { return null; }
    public GetSystemTypeResult getSystemTypeAsync(FileTransferClientInterface client, AsyncCallback.GetSystemType callback, Object tag) throws FTPException { return null; }
    public DirectoryNameListResult directoryNameListAsync(FileTransferClientInterface client, String remoteDirectory, boolean isLongListing, AsyncCallback.DirectoryNameList callback, Object tag) throws FTPException { return null; }
    public DirectoryListResult directoryListAsync(FileTransferClientInterface client, String remoteDirectory, AsyncCallback.DirectoryList callback, Object tag) throws FTPException { return null; }
    public DirectoryListCallbackResult directoryListAsync(FileTransferClientInterface client, String remoteDirectory, DirectoryListCallback lister, AsyncCallback.DirectoryListCallback callback, Object tag) throws FTPException { return null; }
    public DownloadByteArrayResult downloadByteArrayAsync(FileTransferClientInterface client, String remoteFileName, AsyncCallback.DownloadByteArray callback, Object tag) throws FTPException { return null; }
    public DownloadFileResult downloadFileAsync(FileTransferClientInterface client, String localFileName, String remoteFileName, WriteMode writeMode, AsyncCallback.DownloadFile callback, Object tag) throws FTPException { return null; }
    public DownloadStreamResult downloadStreamAsync(FileTransferClientInterface client, String remoteFileName, AsyncCallback.DownloadStream callback, Object tag) throws FTPException { return null; }
    public UploadFileResult uploadFileAsync(FileTransferClientInterface client, String localFileName, String remoteFileName, WriteMode writeMode, AsyncCallback.UploadFile callback, Object tag) throws FTPException { return null; }
    public UploadByteArrayResult uploadByteArrayAsync(FileTransferClientInterface client, byte[] bytes, String remoteFileName, WriteMode writeMode, AsyncCallback.UploadByteArray callback, Object tag) throws FTPException { return null; }
    public UploadStreamResult uploadStreamAsync(FileTransferClientInterface client, String remoteFileName, WriteMode writeMode, AsyncCallback.UploadStream callback, Object tag) throws FTPException { return null; }
    public SizeResult getSizeAsync(FileTransferClientInterface client, String remoteFileName, AsyncCallback.Size callback, Object tag) throws FTPException { return null; }
    public ModifiedTimeResult getModifiedTimeAsync(FileTransferClientInterface client, String remoteFileName, AsyncCallback.GetModifiedTime callback, Object tag) throws FTPException { return null; }
    public ModifiedTimeResult setModifiedTimeAsync(FileTransferClientInterface client, String remoteFileName, Date modifiedTime, AsyncCallback.SetModifiedTime callback, Object tag) throws FTPException { return null; }
    public PermissionsResult setPermissionsAsync(FileTransferClientInterface client, String remotePath, int permissions, AsyncCallback.SetPermissions callback, Object tag) throws FTPException, IOException { return null; }
    public ExistsResult existsAsync(FileTransferClientInterface client, String remoteFileName, AsyncCallback.Exists callback, Object tag) throws FTPException { return null; }
    public ExistsResult existsDirectoryAsync(FileTransferClientInterface client, String remoteDirectory, AsyncCallback.Exists callback, Object tag) throws FTPException { return null; }
    public DeleteFileResult deleteFileAsync(FileTransferClientInterface client, String remoteFileName, AsyncCallback.DeleteFile callback, Object tag) throws FTPException { return null; }
    public DeleteMultipleFilesResult deleteMultipleFilesAsync(FileTransferClientInterface client, String wildcard, AsyncCallback.DeleteMultipleFiles callback, Object tag) throws FTPException { return null; }
    public DeleteMultipleFilesResult deleteMultipleFilesAsync(FileTransferClientInterface client, FileFilter filter, AsyncCallback.DeleteMultipleFiles callback, Object tag) throws FTPException { return null; }
    public DeleteMultipleFilesResult deleteMultipleFilesAsync(FileTransferClientInterface client, String remoteDirectory, String wildcard, boolean recursive, AsyncCallback.DeleteMultipleFiles callback, Object tag) throws FTPException { return null; }
    public DeleteMultipleFilesResult deleteMultipleFilesAsync(FileTransferClientInterface client, String remoteDirectory, FileFilter filter, boolean recursive, AsyncCallback.DeleteMultipleFiles callback, Object tag) throws FTPException { return null; }
    public RenameResult renameAsync(FileTransferClientInterface client, String from, String to, AsyncCallback.Rename callback, Object tag) throws FTPException { return null; }
    public ChangeDirectoryResult changeDirectoryAsync(FileTransferClientInterface client, String directory, AsyncCallback.ChangeDirectory callback, Object tag) throws FTPException { return null; }
    public ChangeDirectoryResult changeToParentDirectoryAsync(FileTransferClientInterface client, AsyncCallback.ChangeDirectory callback, Object tag) throws FTPException { return null; }
    public CreateDirectoryResult createDirectoryAsync(FileTransferClientInterface client, String directory, AsyncCallback.CreateDirectory callback, Object tag) throws FTPException { return null; }
    public DeleteDirectoryResult deleteDirectoryAsync(FileTransferClientInterface client, String directory, AsyncCallback.DeleteDirectory callback, Object tag) throws FTPException { return null; }
    public DeleteDirectoryResult deleteDirectoryAsync(FileTransferClientInterface client, String directory, boolean recursive, AsyncCallback.DeleteDirectory callback, Object tag) throws FTPException { return null; }
    public UploadMultipleResult uploadMultipleAsync(FileTransferClientInterface client, String localDir, FileFilter filter, AsyncCallback.UploadMultiple callback, Object tag) throws FTPException { return null; }
    public UploadMultipleResult uploadMultipleAsync(FileTransferClientInterface client, String localDir, String wildcard, AsyncCallback.UploadMultiple callback, Object tag) throws FTPException { return null; }
    public UploadMultipleResult uploadMultipleAsync(FileTransferClientInterface client, String localDir, String remoteDir, String wildcard, boolean recursive, AsyncCallback.UploadMultiple callback, Object tag) throws FTPException { return null; }
    public UploadMultipleResult uploadMultipleAsync(FileTransferClientInterface client, String localDir, String remoteDir, FileFilter filter, boolean recursive, AsyncCallback.UploadMultiple callback, Object tag) throws FTPException { return null; }
    public DownloadMultipleResult downloadMultipleAsync(FileTransferClientInterface client, String localDir, FileFilter filter, AsyncCallback.DownloadMultiple callback, Object tag) throws FTPException { return null; }
    public DownloadMultipleResult downloadMultipleAsync(FileTransferClientInterface client, String localDir, String wildcard, AsyncCallback.DownloadMultiple callback, Object tag) throws FTPException { return null; }
    public DownloadMultipleResult downloadMultipleAsync(FileTransferClientInterface client, String localDir, String remoteDir, String wildcard, boolean recursive, AsyncCallback.DownloadMultiple callback, Object tag) throws FTPException { return null; }
    public DownloadMultipleResult downloadMultipleAsync(FileTransferClientInterface client, String localDir, String remoteDir, FileFilter filter, boolean recursive, AsyncCallback.DownloadMultiple callback, Object tag) throws FTPException { return null; }
}
