/*
 * Exposes FTP-style operations as non-blocking calls that each take a typed callback and a
 * caller-supplied tag and return a typed result object. Every async method does no work itself: it
 * forwards to the inherited asyncImpl and passes this client as the first argument, so asyncImpl
 * always knows which client issued the request. Content-type settings also live on the context
 * that asyncImpl.getApplicableContext() returns rather than in fields here, so getters and setters
 * share that state. Shorter overloads only fill in defaults (WriteMode.OVERWRITE, non-immediate
 * disconnect) and route through the longest overload, so overriding the long form changes both.
 */
package com.enterprisedt.net.ftp;

import com.enterprisedt.net.ftp.async.AsyncCallback;
import com.enterprisedt.net.ftp.async.ChangeDirectoryResult;
import com.enterprisedt.net.ftp.async.ConnectResult;
import com.enterprisedt.net.ftp.async.CreateDirectoryResult;
import com.enterprisedt.net.ftp.async.DeleteDirectoryResult;
import com.enterprisedt.net.ftp.async.DeleteFileResult;
import com.enterprisedt.net.ftp.async.DeleteMultipleFilesResult;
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
import com.enterprisedt.util.debug.Logger;

import java.io.FileFilter;
import java.io.IOException;
import java.util.Date;

/**
 * File transfer client offering asynchronous operations, each of which
 * reports its outcome through a result object and an optional callback.
 */
public class AsyncFileTransferClient extends SecureFileTransferClient
{
    /* this class' logger */
    private static Logger logger
            = Logger.getLogger("AsyncFileTransferClient");

    /**
     * Constructor for the AsyncFileTransferClient object.  No host or credentials are required.
     */
    public AsyncFileTransferClient(int initialPoolSize, int maxPoolSize) {
        // Both pool sizes go straight to the superclass constructor; this class keeps no copy and
        // does no range checking of its own.
        super(initialPoolSize, maxPoolSize);
    }



    /**
     * Constructor for the AsyncFileTransferClient object.  No host or credentials are required.
     */
    public AsyncFileTransferClient() {

    }

    /**
     * Set the content (binary/ascii) type
     *
     * @param type   ASCII or BINARY
     * @throws IOException
     * @throws FTPException
     */
    public void setContentType(FTPTransferType type)
            throws IOException, FTPException {
        // The value is stored on whichever context asyncImpl deems applicable at call time, not on
        // this object, so later transfers pick it up from there.
        asyncImpl.getApplicableContext().setContentType(type);
        // The debug line runs only after the context call returns normally; if setContentType
        // throws, nothing is logged.
        logger.debug("Setting content type to " + type.toString());
    }

    /**
     * Gets the previously set content (binary/ascii) type
     *
     */
    public FTPTransferType getContentType() {
        // Reads back from the same applicable context that setContentType writes, so it reflects
        // the last value stored there rather than a field of this class.
        return asyncImpl.getApplicableContext().getContentType();
    }

    /**
     * Stored on the applicable context, alongside the content type; this class only relays the
     * flag.
     */
    public void setDetectContentType(boolean detectContentType){
        asyncImpl.getApplicableContext().setDetectContentType(detectContentType);
    }

    public boolean isDetectContentType() {
        // Mirrors setDetectContentType by reading the flag from the same context object.
        return asyncImpl.getApplicableContext().getDetectContentType();
    }

    /**
     * Passes this client, the callback and the tag unchanged to asyncImpl and returns the result
     * object asyncImpl builds; this class never inspects or copies the tag.
     */
    public ConnectResult connectAsync(AsyncCallback.Connect callback, Object tag) throws FTPException {
        return asyncImpl.connectAsync(this, callback, tag);
    }

    /**
     * The command string is relayed as given; no validation or trimming happens at this level.
     */
    public ExecuteCommandResult executeCommandAsync(String command, AsyncCallback.ExecuteCommand callback, Object tag) throws FTPException {
        return asyncImpl.executeCommandAsync(this, command, callback, tag);
    }

    public GetSystemTypeResult getSystemTypeAsync(AsyncCallback.GetSystemType callback, Object tag) throws FTPException {
        return asyncImpl.getSystemTypeAsync(this, callback, tag);
    }

    /**
     * The isLongListing flag is forwarded unchanged, so the name-list call and directoryListAsync
     * below reach asyncImpl through separate methods.
     */
    public DirectoryNameListResult directoryNameListAsync(String directoryName, boolean isLongListing, AsyncCallback.DirectoryNameList callback, Object tag) throws FTPException {
        return asyncImpl.directoryNameListAsync(this, directoryName, isLongListing, callback, tag);
    }

    public DirectoryListResult directoryListAsync(String directoryName, AsyncCallback.DirectoryList callback, Object tag) throws FTPException {
        return asyncImpl.directoryListAsync(this, directoryName, callback, tag);
    }

    public DownloadByteArrayResult downloadByteArrayAsync(String remoteFileName, AsyncCallback.DownloadByteArray callback, Object tag) throws FTPException {
        return asyncImpl.downloadByteArrayAsync(this, remoteFileName, callback, tag);
    }

    /**
     * Unlike the upload methods, there is no overload that defaults writeMode, so callers must
     * always pass one for file downloads.
     */
    public DownloadFileResult downloadFileAsync(String localFileName, String remoteFileName, WriteMode writeMode, AsyncCallback.DownloadFile callback, Object tag) throws FTPException {
        return asyncImpl.downloadFileAsync(this, localFileName, remoteFileName, writeMode, callback, tag);
    }

    public DownloadStreamResult downloadStreamAsync(String remoteFileName, AsyncCallback.DownloadStream callback, Object tag) throws FTPException {
        return asyncImpl.downloadStreamAsync(this, remoteFileName, callback, tag);
    }

    /**
     * Defaults the write mode to WriteMode.OVERWRITE and calls the five-argument overload below,
     * so an override of that overload also governs this shorter form.
     */
    public UploadFileResult uploadFileAsync(String localFileName, String remoteFileName, AsyncCallback.UploadFile callback, Object tag) throws FTPException{
        return uploadFileAsync(localFileName, remoteFileName, WriteMode.OVERWRITE, callback, tag);
    }

    public UploadFileResult uploadFileAsync(String localFileName, String remoteFileName, WriteMode writeMode, AsyncCallback.UploadFile callback, Object tag)
            throws FTPException {
        return asyncImpl.uploadFileAsync(this, localFileName, remoteFileName, writeMode, callback, tag);
    }

    /**
     * The byte array reference is passed to asyncImpl as is; this method makes no copy of it
     * before returning.
     */
    public UploadByteArrayResult uploadByteArrayAsync(byte[] bytes, String remoteFileName, WriteMode writeMode, AsyncCallback.UploadByteArray callback, Object tag)
            throws FTPException {
        return asyncImpl.uploadByteArrayAsync(this, bytes, remoteFileName, writeMode, callback, tag);
    }

    /**
     * Same defaulting pattern as uploadFileAsync: WriteMode.OVERWRITE, then the overload that
     * takes an explicit mode.
     */
    public UploadStreamResult uploadStreamAsync(String remoteFileName, AsyncCallback.UploadStream callback, Object tag) throws FTPException {
        return uploadStreamAsync(remoteFileName, WriteMode.OVERWRITE, callback, tag);
    }

    public UploadStreamResult uploadStreamAsync(String remoteFileName, WriteMode writeMode, AsyncCallback.UploadStream callback, Object tag)
            throws FTPException {
        return asyncImpl.uploadStreamAsync(this, remoteFileName, writeMode, callback, tag);
    }

    public SizeResult getSizeAsync(String remoteFileName, AsyncCallback.Size callback, Object tag)
            throws FTPException {
        return asyncImpl.getSizeAsync(this, remoteFileName, callback, tag);
    }

    public ModifiedTimeResult getModifiedTimeAsync(String remoteFileName, AsyncCallback.GetModifiedTime callback, Object tag)
            throws FTPException {
        return asyncImpl.getModifiedTimeAsync(this, remoteFileName, callback, tag);
    }

    /**
     * Returns the same ModifiedTimeResult type as getModifiedTimeAsync, though it is driven by an
     * AsyncCallback.SetModifiedTime callback.
     */
    public ModifiedTimeResult setModifiedTimeAsync(String remoteFileName, Date modifiedTime, AsyncCallback.SetModifiedTime callback, Object tag)
            throws FTPException {
        return asyncImpl.setModifiedTimeAsync(this, remoteFileName, modifiedTime, callback, tag);
    }

    /**
     * The only async method here that also declares IOException; the permissions value is
     * forwarded as a plain int without interpretation.
     */
    public PermissionsResult setPermissionsAsync(String remotePath, int permissions, AsyncCallback.SetPermissions callback, Object tag)
            throws FTPException, IOException {
        return asyncImpl.setPermissionsAsync(this, remotePath, permissions, callback, tag);
    }

    public ExistsResult existsAsync(String remoteFileName, AsyncCallback.Exists callback, Object tag)
            throws FTPException {
        return asyncImpl.existsAsync(this, remoteFileName, callback, tag);
    }

    public DeleteFileResult deleteFileAsync(String remoteFileName, AsyncCallback.DeleteFile callback, Object tag)
            throws FTPException {
        return asyncImpl.deleteFileAsync(this, remoteFileName, callback, tag);
    }

    /**
     * Filter-based variant with no directory or recursion argument; those choices are left to the
     * asyncImpl overload it calls.
     */
    public DeleteMultipleFilesResult deleteMultipleFilesAsync(FileFilter filter, AsyncCallback.DeleteMultipleFiles callback, Object tag) throws FTPException {
        return asyncImpl.deleteMultipleFilesAsync(this, filter, callback, tag);
    }

    /**
     * Wildcard counterpart of the filter variant above, again with no directory or recursion flag.
     */
    public DeleteMultipleFilesResult deleteMultipleFilesAsync(String wildcard, AsyncCallback.DeleteMultipleFiles callback, Object tag) throws FTPException {
        return asyncImpl.deleteMultipleFilesAsync(this, wildcard, callback, tag);
    }

    /**
     * Names the remote directory and recursion explicitly; each of the four
     * deleteMultipleFilesAsync overloads maps one-to-one to an asyncImpl overload with the same
     * extra arguments.
     */
    public DeleteMultipleFilesResult deleteMultipleFilesAsync(String remoteDirectory, String wildcard, boolean recursive, AsyncCallback.DeleteMultipleFiles callback, Object tag) throws FTPException {
        return asyncImpl.deleteMultipleFilesAsync(this,remoteDirectory, wildcard, recursive, callback, tag);
    }

    public DeleteMultipleFilesResult deleteMultipleFilesAsync(String remoteDirectory, FileFilter filter, boolean recursive, AsyncCallback.DeleteMultipleFiles callback, Object tag) throws FTPException {
        return asyncImpl.deleteMultipleFilesAsync(this, remoteDirectory, filter, recursive, callback, tag);
    }

    public RenameResult renameAsync(String renameFromName, String renameToName, AsyncCallback.Rename callback, Object tag)
            throws FTPException {
        return asyncImpl.renameAsync(this, renameFromName, renameToName, callback, tag);
    }

    /**
     * Synchronous counterpart of changeDirectoryAsync that goes to the superclass implementation
     * instead of asyncImpl.
     */
    public void changeDirectory(String directoryName) throws FTPException, IOException {
        super.changeDirectory(directoryName);
    }

    public ChangeDirectoryResult changeDirectoryAsync(String directoryName, AsyncCallback.ChangeDirectory callback, Object tag) throws FTPException {
        return asyncImpl.changeDirectoryAsync(this, directoryName, callback, tag);
    }

    /**
     * Reuses the ChangeDirectory callback type, so one callback implementation can serve both
     * directory-change calls.
     */
    public ChangeDirectoryResult changeToParentDirectoryAsync(AsyncCallback.ChangeDirectory callback, Object tag) throws FTPException {
        return asyncImpl.changeToParentDirectoryAsync(this, callback, tag);
    }

    public CreateDirectoryResult createDirectoryAsync(String directoryName, AsyncCallback.CreateDirectory callback, Object tag) throws FTPException {
        return asyncImpl.createDirectoryAsync(this, directoryName, callback, tag);
    }
    /**
     * Two-argument form with no recursion flag; any default for recursion is decided by asyncImpl,
     * not here.
     */
    public DeleteDirectoryResult deleteDirectoryAsync(String directoryName, AsyncCallback.DeleteDirectory callback, Object tag) throws FTPException {
        return asyncImpl.deleteDirectoryAsync(this, directoryName, callback, tag);
    }

    /**
     * Explicit recursive flag, forwarded unchanged.
     */
    public DeleteDirectoryResult deleteDirectoryAsync(String directoryName, boolean recursive, AsyncCallback.DeleteDirectory callback, Object tag) throws FTPException {
        return asyncImpl.deleteDirectoryAsync(this, directoryName, recursive, callback, tag);
    }

    /**
     * The four uploadMultipleAsync overloads pair a filter or a wildcard with either local
     * directory only or local plus remote directory and a recursion flag; each forwards to a
     * matching asyncImpl overload.
     */
    public UploadMultipleResult uploadMultipleAsync(String localDir, FileFilter filter, AsyncCallback.UploadMultiple callback, Object tag) throws FTPException
    {
        return asyncImpl.uploadMultipleAsync(this, localDir, filter, callback, tag);
    }

    public UploadMultipleResult uploadMultipleAsync(String localDir, String wildcard, AsyncCallback.UploadMultiple callback, Object tag) throws FTPException
    {
        return asyncImpl.uploadMultipleAsync(this, localDir, wildcard, callback, tag);
    }

    public UploadMultipleResult uploadMultipleAsync(String localDir, String remoteDir, String wildcard, boolean recursive, AsyncCallback.UploadMultiple callback, Object tag) throws FTPException
    {
        return asyncImpl.uploadMultipleAsync(this, localDir, remoteDir, wildcard, recursive, callback, tag);
    }

    public UploadMultipleResult uploadMultipleAsync(String localDir, String remoteDir, FileFilter filter, boolean recursive, AsyncCallback.UploadMultiple callback, Object tag) throws FTPException
    {
        return asyncImpl.uploadMultipleAsync(this, localDir, remoteDir, filter, recursive, callback, tag);
    }

    /**
     * The downloadMultipleAsync overloads follow the same four-way pattern as uploadMultipleAsync.
     */
    public DownloadMultipleResult downloadMultipleAsync(String localDir, FileFilter filter, AsyncCallback.DownloadMultiple callback, Object tag) throws FTPException
    {
        return asyncImpl.downloadMultipleAsync(this, localDir, filter, callback, tag);
    }

    public DownloadMultipleResult downloadMultipleAsync(String localDir, String wildcard, AsyncCallback.DownloadMultiple callback, Object tag) throws FTPException
    {
        return asyncImpl.downloadMultipleAsync(this, localDir, wildcard, callback, tag);
    }

    public DownloadMultipleResult downloadMultipleAsync(String localDir, String remoteDir, String wildcard, boolean recursive, AsyncCallback.DownloadMultiple callback, Object tag) throws FTPException
    {
        return asyncImpl.downloadMultipleAsync(this, localDir, remoteDir, wildcard, recursive, callback, tag);
    }

    public DownloadMultipleResult downloadMultipleAsync(String localDir, String remoteDir, FileFilter filter, boolean recursive, AsyncCallback.DownloadMultiple callback, Object tag) throws FTPException
    {
        return asyncImpl.downloadMultipleAsync(this, localDir, remoteDir, filter, recursive, callback, tag);
    }


    /**
     * Set the disconnection callback, which is called when connection is dropped
     *
     * @param callback the callback
     */
    public void setDisconnectCallback(AsyncCallback.Disconnect callback) {
        // Registered once on asyncImpl, separate from the callback handed to each disconnectAsync
        // call.
        asyncImpl.setDisconnectCallback(callback);
    }

    /**
     * Get the disconnection callback, which is called when connection is dropped
     *
     * @return  the callback
     */
    public AsyncCallback.Disconnect getDisconnectCallback() {
        // Returns whatever asyncImpl currently holds.
        return asyncImpl.getDisconnectCallback();
    }

    public DisconnectResult disconnectAsync(AsyncCallback.Disconnect callback, Object tag) throws FTPException {
        // Defaults immediate to false and routes through the three-argument overload.
        return disconnectAsync(false, callback, tag);
    }

    public DisconnectResult disconnectAsync(boolean immediate, AsyncCallback.Disconnect callback, Object tag) throws FTPException {
        // The immediate flag is forwarded unchanged; how it alters the disconnect is decided by
        // asyncImpl.
        return asyncImpl.disconnectAsync(this, immediate, callback, tag);
    }

}
