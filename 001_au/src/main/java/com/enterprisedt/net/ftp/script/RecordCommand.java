package com.enterprisedt.net.ftp.script;

import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.pro.ProFTPClientInterface;

import java.io.IOException;

/**
 * Handles both "record" and "stop". The command name decides which runs, not the arguments.
 */
public class RecordCommand extends ScriptCommandImpl {
    
    /**
     * Commands used to start and stop recording
     */
    static String recordKeyword = "record";
    /**
     * Both keywords are matched case-insensitively against the command name.
     */
    static String stopKeyword = "stop";

    
    /**
     * Constructor - init correct fields. Some commands can be run without a
     * connection (e.g. help, verbose).
     */
    public RecordCommand() {
        // can be run without a connection
        super.setMustBeConnected(false);
    }

    
    /**
     * Record and stop commands aren't included in the output script.
     * 
     * @see com.enterprisedt.net.ftp.script.ScriptCommandImpl#recordable()
     */
    public boolean recordable() {
        // Returning false keeps record and stop out of the recorded script, so replaying that
        // script never starts or stops recording.
        return false;
    }


    /**
     * Execute the record/stop command
     * 
     * @param engine the script engine
     * @param ftp the connection object
     * @param args command arguments
     */
    public CommandResult execute(
                    ScriptEngine engine, 
                    ProFTPClientInterface ftp, 
                    String cmd, 
                    String args)  throws IOException, FTPException {

        String msg = null;
        
        // Surrounding spaces are trimmed from the filename, and null args stays null.
        String filename = (args != null ? args.trim() : null);
        
        // record
        if (cmd.equalsIgnoreCase(recordKeyword)) {
            try {
                engine.startRecording(filename);
                msg = "Started recording to " + filename;
            }
            catch (IOException ex) {
                // An IO failure while starting the recording is reported in the message and is not
                // thrown.
                msg = "Failed to start recording to " + filename + ": " + ex.getMessage();
            }
        }
        
        // stop
        else if (cmd.equalsIgnoreCase(stopKeyword)) {
            if (engine.isRecording()) {
                engine.stopRecording();
                msg = "Stopped recording to " + engine.getRecordFile();
            }
            else
                msg = "Recording was not active";            
        }
        
        // Any other command name leaves msg null.
        return new CommandResult(null, msg);
    }
    
    
    /**
     * @see ScriptCommand#helpMessage()
     */
    public String helpMessage() {
        return "record/stop - start recording commands to a supplied file " +
            "until stop is called.";
    }
}
