// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.async.AsyncCallback (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.ftp.async;

import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.FileTransferInputStream;
import com.enterprisedt.net.ftp.FileTransferOutputStream;

import java.io.IOException;

/** Callbacks of the asynchronous operations, one interface per operation. */
public interface AsyncCallback
{
    interface Connect
    {
        void onConnect(ConnectResult result) throws FTPException, IOException;
    }

    interface Disconnect
    {
        void onDisconnect(DisconnectResult result) throws FTPException, IOException;
    }

    interface ChangeDirectory
    {
    }

    interface CreateDirectory
    {
        void onCreateDirectory(CreateDirectoryResult result) throws FTPException, IOException;
    }

    interface DeleteDirectory
    {
        void onDeleteDirectory(DeleteDirectoryResult result) throws FTPException, IOException;
    }

    interface DeleteFile
    {
        void onDeleteFile(DeleteFileResult result) throws FTPException, IOException;
    }

    interface DeleteMultipleFiles
    {
        void onDeleteMultipleFiles(DeleteMultipleFilesResult result) throws FTPException, IOException;
    }

    interface DirectoryList
    {
        void onDirectoryListed(DirectoryListResult result) throws FTPException, IOException;
    }

    interface DirectoryListCallback
    {
        void onDirectoryListed(DirectoryListCallbackResult result) throws FTPException, IOException;
    }

    interface DirectoryNameList
    {
        void onDirectoryListed(DirectoryNameListResult result) throws FTPException, IOException;
    }

    interface DownloadByteArray
    {
        void onDownloadByteArray(DownloadByteArrayResult result) throws FTPException, IOException;
    }

    interface DownloadFile
    {
        void onDownloadFile(DownloadFileResult result) throws FTPException, IOException;
    }

    interface DownloadMultiple
    {
        void onDownloadMultiple(DownloadMultipleResult result) throws FTPException, IOException;
    }

    interface DownloadStream
    {
        void onDownloadStream(DownloadStreamResult result) throws FTPException, IOException;
        void onDownloadingStream(FileTransferInputStream in, DownloadStreamResult result) throws FTPException, IOException;
    }

    interface ExecuteCommand
    {
        void onCommandExecuted(ExecuteCommandResult result) throws FTPException, IOException;
    }

    interface Exists
    {
        void onExists(ExistsResult result) throws FTPException, IOException;
    }

    interface GetModifiedTime
    {
        void onGetModifiedTime(ModifiedTimeResult result) throws FTPException, IOException;
    }

    interface GetSystemType
    {
        void onSystemType(GetSystemTypeResult result) throws FTPException, IOException;
    }

    interface Rename
    {
        void onRename(RenameResult result) throws FTPException, IOException;
    }

    interface SetModifiedTime
    {
        void onSetModifiedTime(ModifiedTimeResult result) throws FTPException, IOException;
    }

    interface SetPermissions
    {
        void onSetPermissions(PermissionsResult result) throws FTPException, IOException;
    }

    interface Size
    {
        void onSize(SizeResult result) throws FTPException, IOException;
    }

    interface UploadByteArray
    {
        void onUploadByteArray(UploadByteArrayResult result) throws FTPException, IOException;
    }

    interface UploadFile
    {
        void onUploadFile(UploadFileResult result) throws FTPException, IOException;
    }

    interface UploadMultiple
    {
        void onUploadMultiple(UploadMultipleResult result) throws FTPException, IOException;
    }

    interface UploadStream
    {
        void onUploadStream(UploadStreamResult result) throws FTPException, IOException;
        void onUploadingStream(FileTransferOutputStream out, UploadStreamResult result) throws FTPException, IOException;
    }
}
