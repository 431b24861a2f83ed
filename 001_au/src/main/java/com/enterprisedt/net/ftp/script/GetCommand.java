/*
 * Implements the get script command, which downloads one remote file. execute splits its argument
 * into a remote name and an optional local name, and resolves a relative local name against the
 * engine's local directory. It then downloads the file and returns a result with a download count
 * of one.
 */
package com.enterprisedt.net.ftp.script;

import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.pro.ProFTPClientInterface;

import java.io.File;
import java.io.IOException;

/**
 * Implements the get command
 * 
 */
public class GetCommand extends ScriptCommandImpl {

    /**
     * @see com.enterprisedt.net.ftp.script.ScriptCommandImpl#execute(com.enterprisedt.net.ftp.script.ScriptEngine, com.enterprisedt.net.ftp.pro.ProFTPClientInterface, java.lang.String, java.lang.String)
     */
    public CommandResult execute(ScriptEngine engine, ProFTPClientInterface ftp, String command, String args) throws IOException, FTPException {

        // test for both parameters
        String[] fn = filenameSplitter(args);
        // The local name defaults to the remote name, so 'get a.txt' saves a.txt in the local
        // directory. Any parts beyond the second are ignored.
        String remoteFile = fn[0];
        String localFile = fn[0];
        if (fn.length > 1) {
            localFile = fn[1];
        }
        
        // add the default dir if the local filename isn't
        // already a full path
        if (!(new File(localFile)).isAbsolute()) {
            localFile = engine.getLocalDir() + File.separator + localFile;
        }
            
        // The local file comes first in this call and the remote file second. If the download
        // throws, no result and no count are produced.
        ftp.get(localFile, remoteFile);
        CommandResult result = new CommandResult("Successfully downloaded " + 
                remoteFile + " to " + localFile, null);
        result.setDownloadCount(1);
        return result;
    }
    
    
    /**
     * @see com.enterprisedt.net.ftp.script.ScriptCommandImpl#helpMessage()
     */
    public String helpMessage() {
        return "get remotefile [localfile] - download a remotefile to the local host. " +
            "The localfile parameter can be a filename or the full path of a local file. " +
            "If it is a filename, the current local working directory is prepended." + 
            "Note that the localfile parameter is optional - if not supplied, the " +
            "downloaded file is saved in the current local working directory with " +
            "the name of remotefile." +
            "The remotefile parameter can be a filename or a path. " +
            "Not all servers support the use of a path - in this case " +
            "navigate to the correct remote directory using cd.";
    }
    
}
