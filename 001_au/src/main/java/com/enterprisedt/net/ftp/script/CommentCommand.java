/*
 * Implements the comment script command, which writes its argument as a '#' line into the engine's
 * record file. It can run without a connection and reports itself as not recordable. The result
 * text is only non-null when something went wrong.
 */
package com.enterprisedt.net.ftp.script;

import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.pro.ProFTPClientInterface;

import java.io.IOException;

/**
 * comment command allowing a comment to be added to the command
 * recording.
 * 
 */
public class CommentCommand extends ScriptCommandImpl {

    /**
     * Constructor
     *
     */
    public CommentCommand() {
        // This command is allowed before any connection is opened, because it only touches the
        // record file.
        setMustBeConnected(false);
    }
    
    /**
     * @see com.enterprisedt.net.ftp.script.ScriptCommandImpl#recordable()
     */
    public boolean recordable() {
        return false;
    }

    /**
     * @see com.enterprisedt.net.ftp.script.ScriptCommandImpl#execute(com.enterprisedt.net.ftp.script.ScriptEngine, com.enterprisedt.net.ftp.pro.ProFTPClientInterface, java.lang.String, java.lang.String)
     */
    public CommandResult execute(ScriptEngine engine, ProFTPClientInterface ftp, String command, String args) throws IOException, FTPException {
        String msg = null;
        // When recording, a successful write leaves msg null, so the result carries no text. A
        // write failure is turned into a message instead of an exception. For example, 'comment
        // nightly run' writes '# nightly run'.
        if (engine.isRecording()) {
            try {
                engine.writeToRecordFile("# " + args);
            }
            catch (IOException ex) {
                msg = "Failed to write comment: " + ex.getMessage();
            }
        }
        else {
            msg = "Commands are not being recorded - use 'record filename' to start";
        }
        return new CommandResult(msg, msg);
    }

    
    /**
     * @see com.enterprisedt.net.ftp.script.ScriptCommandImpl#helpMessage()
     */
    public String helpMessage() {
        return "comment - add a comment line to the commands " +
            "being recorded to file " +
            "(if they are being recorded).";
    }
    
}
