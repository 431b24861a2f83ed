package com.enterprisedt.net.ftp.ssh;

import com.enterprisedt.net.ftp.DirectoryListArgument;
import com.enterprisedt.net.ftp.FTPFile;
import com.enterprisedt.net.j2ssh.sftp.DirectoryListCallback;
import com.enterprisedt.net.j2ssh.sftp.FileAttributes;
import com.enterprisedt.net.j2ssh.sftp.SftpFile;

import java.util.Date;

/**
 * Implementation of j2ssh DirectoryListCallback - passes directory entries
 * back to the caller
 */
class DirectoryListCallbackAdapter implements DirectoryListCallback
{
    /**
     * Callback object
     */
    private com.enterprisedt.net.ftp.DirectoryListCallback callback;
    
    /**
     * Instantiate and save the callback object for later use.
     * 
     * @param originalCallback  callback to be used in listDirectoryEntry()
     */
    DirectoryListCallbackAdapter(com.enterprisedt.net.ftp.DirectoryListCallback originalCallback)
    {
        this.callback = originalCallback;
    }
    
    /**
     * Build an FTPFile from the directory entry details and pass it back to the callback
     * 
     * @param file directory entry
     */
    public DirectoryListArgument listDirectoryEntry(SftpFile file)
    {
        FileAttributes fa = file.getAttributes(); 
        
        // Get the date/time of the file and convert it to a Date object
        // Note that seconds need converting to milliseconds for Date object
        Date date_time = new Date(fa.getModifiedTime().longValue() * 1000);
                
        // construct FTPFile
        FTPFile ftpFile = new FTPFile(file.getLongname(),
                file.getFilename(),
                fa.getSize().longValue(),
                fa.isDirectory(),
                date_time);

        // set extra fields - owner, group, path, permissions, link
        ftpFile.setOwner(fa.getUID().toString());
        ftpFile.setGroup(fa.getGID().toString());
        ftpFile.setPath(file.getAbsolutePath());        
        ftpFile.setPermissions(fa.getPermissionsString());
        ftpFile.setLink(fa.isLink());
        
        // Delegate back to user's callback
        DirectoryListArgument arg = new DirectoryListArgument(ftpFile);
        // The user's callback runs synchronously. The same argument object is returned, so
        // anything the callback sets on it reaches the j2ssh listing.
        callback.listDirectoryEntry(arg);
        
        return arg;
    }
}
