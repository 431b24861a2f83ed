/*
 * Uploads each local file matching a wildcard from the engine's local working directory into the
 * current remote directory. The client's upload counter is cleared before mput and read
 * afterwards, so both the message and the count stored on the result cover only this command's
 * uploads.
 */
package com.enterprisedt.net.ftp.script;

import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.pro.ProFTPClientInterface;

import java.io.IOException;

/**
 * Upload multiple local files to the remote host.
 *
 */
public class MPutCommand extends ScriptCommandImpl {


    /**
     * @see com.enterprisedt.net.ftp.script.ScriptCommandImpl#execute(ScriptEngine, ProFTPClientInterface, String, String)
     */
    public CommandResult execute(
        ScriptEngine engine,
        ProFTPClientInterface ftp,
        String cmd,
        String args) throws IOException, FTPException {

        ftp.resetUploadCount();
        ftp.mput(engine.getLocalDir(), args);
        CommandResult result = new CommandResult("Successfully uploaded " + ftp.getUploadCount() +
            "  file(s) into the current remote dir",
            "Successfully uploaded files");
        // Stores the count on the result as well as in the message text.
        result.setUploadCount(ftp.getUploadCount());
        return result;

    }


    /**
     * @see ScriptCommand#helpMessage()
     */
    public String helpMessage() {
        return "mput - Upload multiple local files that match the wildcard " +
            "in the current local working directory to the current " +
            "remote working directory. Wildcards supported are '?' " +
            "for a single matching character, and '*' for multiple matching characters.";
    }
}
