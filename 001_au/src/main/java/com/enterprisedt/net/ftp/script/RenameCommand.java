/*
 * Renames a remote file: the argument string is split into two names, which are passed to the
 * client as the old and the new name.
 */
package com.enterprisedt.net.ftp.script;

import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.pro.ProFTPClientInterface;

import java.io.IOException;

/**
 * Command to rename a remote file
 *
 */
public class RenameCommand extends ScriptCommandImpl {

    
    /**
     * @see com.enterprisedt.net.ftp.script.ScriptCommandImpl#execute(ScriptEngine, ProFTPClientInterface, String, String)
     */
    public CommandResult execute(
                    ScriptEngine engine,
                    ProFTPClientInterface ftp,
                    String cmd,
                    String args) throws IOException, FTPException {
        
        String[] bits = filenameSplitter(args);
        // Exactly two names are required; one or three names return an error result and the server
        // is not contacted.
        if (bits.length != 2) {
            String msg = "Two filenames must be supplied";
            return new CommandResult(true, msg, msg);            
        }
            
        // A server-side failure propagates as an exception, so the success result is built only
        // after the rename completes.
        ftp.rename(bits[0], bits[1]);
        return new CommandResult("Successfully renamed " + bits[0] + " to " + bits[1], 
                                 bits[0] + " renamed to " + bits[1]);
    }


    /**
     * @see ScriptCommand#helpMessage()
     */
    public String helpMessage() {
        return "rename remotefile1 remotefile2 (ren) - Rename a remote file " + 
            "from remotefile1 to remotefile2.  " +
            "Note that both parameters should be filenames, not full paths.";
    }

}
