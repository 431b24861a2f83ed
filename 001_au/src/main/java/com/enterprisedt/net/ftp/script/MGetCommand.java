/*
 * Downloads each remote file matching a wildcard into the engine's local working directory and
 * reports the count. When the engine names a listing parser class and the protocol is not SFTP,
 * that class is loaded by name and created through its no-argument constructor. It is then
 * installed on the client through a new FTPFileFactory before the transfer, so directory listings
 * are parsed with it. The download counter is cleared first, so the result reflects only this
 * command.
 */
package com.enterprisedt.net.ftp.script;

import com.enterprisedt.net.ftp.FTPClient;
import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.FTPFileFactory;
import com.enterprisedt.net.ftp.FTPFileParser;
import com.enterprisedt.net.ftp.Protocol;
import com.enterprisedt.net.ftp.pro.ProFTPClientInterface;

import java.io.IOException;
import java.text.ParseException;

/**
 * Command to download multiple files from the remote host.
 *
 */
public class MGetCommand extends ScriptCommandImpl {


    /**
     * @see com.enterprisedt.net.ftp.script.ScriptCommandImpl#execute(ScriptEngine, ProFTPClientInterface, String, String)
     */
    public CommandResult execute(
        ScriptEngine engine,
        ProFTPClientInterface ftp,
        String cmd,
        String args) throws IOException, FTPException {

        FTPFileParser parser = null;

        try {
            // For SFTP the parser setting is ignored and the client is never cast to FTPClient.
            if ((engine.getParser() != null) && (!engine.getProtocol().equals(Protocol.SFTP))) {
                // we have to set the parser
                try {
                    Class<?> cls = Class.forName(engine.getParser());
                    parser = (FTPFileParser)cls.newInstance();
                }
                catch (Throwable cnfe) {
                    // Any failure to load or instantiate the class, errors included, becomes an
                    // FTPException carrying only the cause's message.
                    throw new FTPException(cnfe.getMessage());
                }
                FTPFileFactory factory = new FTPFileFactory(parser);
                ((FTPClient)ftp).setFTPFileFactory(factory);
            }

            // Cleared before mget so the three reads of getDownloadCount below see only this
            // transfer's files.
            ftp.resetDownloadCount();
            ftp.mget(engine.getLocalDir(), args);
            CommandResult result = new CommandResult("Successfully downloaded " + ftp.getDownloadCount() + " " +
                "file(s) into " + engine.getLocalDir(),
                "Successfully downloaded " + ftp.getDownloadCount() +
                " files");
            result.setDownloadCount(ftp.getDownloadCount());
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
        return "mget - Download multiple local files that match the wildcard " +
            "in the current remote working directory to the current " +
            "local working directory. Wildcards supported are '?' " +
            "for a single matching character, and '*' for multiple matching characters.";
    }
}
