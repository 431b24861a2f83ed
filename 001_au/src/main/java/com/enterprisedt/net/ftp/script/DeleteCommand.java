/*
 * Implements the delete script command. It deletes one remote file by the name given and returns a
 * result marked with a delete count of one.
 */
package com.enterprisedt.net.ftp.script;

import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.pro.ProFTPClientInterface;

import java.io.IOException;

/**
 * delete command for deleting remote files
 * 
 */
public class DeleteCommand extends ScriptCommandImpl {

    /**
     * @see com.enterprisedt.net.ftp.script.ScriptCommandImpl#execute(com.enterprisedt.net.ftp.script.ScriptEngine, com.enterprisedt.net.ftp.pro.ProFTPClientInterface, java.lang.String, java.lang.String)
     */
    public CommandResult execute(ScriptEngine engine, ProFTPClientInterface ftp, String command, String args) throws IOException, FTPException {
        // The result and its count are built only after delete returns, so a failed delete throws
        // and adds nothing to the count.
        ftp.delete(args);
        CommandResult result = new CommandResult("Successfully deleted file '" + args  + "'",
                "Deleted " + args);
        
        // add to stats
        result.setDeleteCount(1);
        return result;
    }
    
    
    /**
     * @see com.enterprisedt.net.ftp.script.ScriptCommandImpl#helpMessage()
     */
    public String helpMessage() {
        return "delete (del) - delete a remote file in the current remote working directory.";
    }
    
}
