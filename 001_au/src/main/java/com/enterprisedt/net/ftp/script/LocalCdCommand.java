/*
 * Changes the script engine's local working directory, which later local-file commands use as
 * their base. An absolute argument is canonicalised directly, and a relative one is first joined
 * to the engine's current local directory. Canonicalisation resolves '.' and '..' parts and can
 * throw IOException, which propagates to the caller.
 */
package com.enterprisedt.net.ftp.script;

import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.pro.ProFTPClientInterface;
import com.enterprisedt.util.PathUtils;

import java.io.File;
import java.io.IOException;

/**
 * Command to change the working directory on the local machine.
 *
 */
public class LocalCdCommand extends ScriptCommandImpl {


    /**
     * @see com.enterprisedt.net.ftp.script.ScriptCommandImpl#execute(ScriptEngine, ProFTPClientInterface, String, String)
     */
    public CommandResult execute(
        ScriptEngine engine, 
        ProFTPClientInterface ftp, 
        String cmd, 
        String args) throws IOException, FTPException {

        File newDir = new File(args);
        if (newDir.isAbsolute())
            engine.setLocalDir(newDir.getCanonicalPath());
        else {
            // Relative case: the combined path is canonicalised, so a '..' in args steps up from
            // the engine's local directory rather than from the process directory.
            String path = PathUtils.combine(engine.getLocalDir(), args, File.separator);
            newDir = new File(path);
            engine.setLocalDir(newDir.getCanonicalPath());
        }

        return new CommandResult("Successfully changed directory " + 
            "to '" + newDir.getCanonicalPath() + "'", 
            "lcd successful");
    } 


    /**
     * @see ScriptCommand#helpMessage()
     */
    public String helpMessage() {
        return "lcd - change the local working directory to the supplied " +
            "directory.";
    }
}
