package com.enterprisedt.net.ftp.script;

import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.pro.ProFTPClientInterface;

import java.io.IOException;

/**
 * Command to execute the RMDIR command with the supplied directory name.
 *
 */
public class RmDirCommand extends ScriptCommandImpl {

    /**
     * Execute the rmdir command
     */
    public CommandResult execute(
                    ScriptEngine engine,
                    ProFTPClientInterface ftp,
                    String cmd,
                    String args) throws IOException, FTPException {

        // args is passed to the server as given. A refusal, such as for a non-empty directory,
        // propagates as an exception and no result is returned.
        ftp.rmdir(args);
        return new CommandResult("Successfully removed directory " + args, 
                        args + " removed");
        
    }

    /**
     * @see ScriptCommand#helpMessage()
     */
    public String helpMessage() {
        return "rmdir remotedir - delete the remotedir directory. It must be empty.";
    }
}
