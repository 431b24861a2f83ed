package com.enterprisedt.net.ftp.script;

import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.pro.ProFTPClientInterface;

import java.io.File;
import java.io.IOException;

/**
 * Command to upload a file to the remote host.
 *
 */
public class PutCommand extends ScriptCommandImpl {

    
    /**
     * Execute the put command
     * @param ftp the connection object
     * @param args command arguments
     */
    public CommandResult execute(
                    ScriptEngine engine, 
                    ProFTPClientInterface ftp, 
                    String cmd, 
                    String args) throws IOException, FTPException {

        // bits[0] is the local file, and the optional bits[1] is the remote name.
        String[] bits = filenameSplitter(args);

        // see if we were passed the local file name, or were we passed
        // the full path of the local file
        File f = new File(bits[0]);
        // The remote name defaults to the last path element of the local argument. For example,
        // "/tmp/a.txt" uploads as "a.txt".
        String remoteFilename = f.getName();
        String localFilePath;
        String localPath = engine.getLocalDir() + File.separator;
        // Relative local names are joined to the engine's local directory with the platform
        // separator. Absolute ones are used as given.
        if (f.isAbsolute())
            localFilePath = bits[0];
        else
            localFilePath =  localPath + bits[0];

        if (bits.length > 1)
            remoteFilename = bits[1];

        boolean resume = false;
        // "append" shares this command and differs only in calling put with resume set.
        if (cmd.equals("append"))
            resume = true;

        ftp.put(localFilePath, remoteFilename, resume);

        CommandResult result = new CommandResult("Successfully uploaded " + localFilePath + " " + 
            "to " + remoteFilename, 
            "Successfully uploaded file");
        // A single put always counts as exactly one upload.
        result.setUploadCount(1);
        return result;
    }


    /**
     * @see ScriptCommand#helpMessage()
     */
    public String helpMessage() {
        return "put localfile [remotefile] - Upload a local file to the " +
            "remote host. The localfile parameter can be a filename or the full " +
            "path of a local file. If it is a filename, the current local working " + 
            "directory is prepended." + 
            "The remotefile parameter should be a filename or a path. Not all servers " + 
            "support the use of a path - in this case navigate to the correct remote " + 
            "directory using cd. " + 
            "If the remotefile parameter is not supplied, the local " + 
            "file name will be used. ";
    }
}
