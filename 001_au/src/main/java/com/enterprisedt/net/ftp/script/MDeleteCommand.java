/*
 * Deletes each remote file in the current remote directory that matches a wildcard, then reports
 * how many were removed. The client's delete counter is cleared first, so the count placed in the
 * result covers only this call. A wildcard parse failure is rethrown as FTPException, so callers
 * see one exception type.
 */
package com.enterprisedt.net.ftp.script;

import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.pro.ProFTPClientInterface;

import java.io.IOException;
import java.text.ParseException;

/**
 * Command to delete multiple files on the remote host.
 *
 */
public class MDeleteCommand extends ScriptCommandImpl {


    /**
     * @see com.enterprisedt.net.ftp.script.ScriptCommandImpl#execute(ScriptEngine, ProFTPClientInterface, String, String)
     */
    public CommandResult execute(
                    ScriptEngine engine,
                    ProFTPClientInterface ftp,
                    String cmd,
                    String args) throws IOException, FTPException {

        // An empty argument is refused with an error result before any server call is made.
        if (args.length() == 0) {
            String msg = "mdelete requires a wildcard argument";
            return new CommandResult(true, msg, msg);
        }
        
        try {
            // The reset must come before mdelete; otherwise earlier deletions in the session would
            // be added to the reported count.
            ftp.resetDeleteCount();
            ftp.mdelete(args);
            CommandResult result = new CommandResult("Successfully deleted files",
                            "Successfully deleted files");
            result.setDeleteCount(ftp.getDeleteCount());
            return result;
        }
        catch (ParseException ex) {
            throw new FTPException(ex.getMessage());
        }
        
    }


    /**
     * @see ScriptCommand#helpMessage()
     */
    public String helpMessage() {
        return "mdelete (mdel) - delete multiple remote files that match the wildcard in the current " +
            "remote working directory. Wildcards supported are '?' " +
            "for a single matching character, and '*' for multiple matching characters.";
    }
}
