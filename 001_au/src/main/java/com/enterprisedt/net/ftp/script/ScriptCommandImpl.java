package com.enterprisedt.net.ftp.script;

import java.util.ArrayList;
import java.util.List;

/**
 * Skeleton functionality for a script command.
 */
public abstract class ScriptCommandImpl implements ScriptCommand {
    /**
     * Defaults to requiring a connection. runCommand refuses such a command unless a client is set
     * and connected.
     */
    private boolean mustBeConnected = true;

    /* (non-Javadoc)
     * @see com.enterprisedt.net.ftp.script.ScriptCommand#mustBeConnected()
     */
    @Override
    public boolean mustBeConnected() {
        return mustBeConnected;
    }

    /**
     * Set whether the command must only be executed when the client is
     * connected to a remote server.
     *
     * @param mustbeConnected    <code>true</code> if the command must only be executed when the
     *                            client is connected
     */
    public void setMustBeConnected(boolean mustbeConnected) {
        this.mustBeConnected = mustbeConnected;
    }

    /* (non-Javadoc)
     * @see com.enterprisedt.net.ftp.script.ScriptCommand#recordable()
     */
    @Override
    public boolean recordable() {
        // Commands are recordable by default. runCommand writes only recordable commands to the
        // record file.
        return true;
    }

    /**
     * Split the given filenames into a number of filenames. Commands can take
     * both a single unquoted filename or a series of space separated quoted
     * filenames.
     *
     * @param filenames    the full filenames string
     * @return             an array containing the filenames
     */
    protected String[] filenameSplitter(String filenames) {
        // Splits on spaces outside double quotes. A quote is never kept and only switches state.
        // Example: a.txt "my file.txt" b gives [a.txt, my file.txt, b]. Each part is trimmed and
        // empty parts are skipped, so runs of spaces or "" add nothing, and an empty string gives
        // an empty array.
        List fileList = new ArrayList();

        StringBuffer filename = new StringBuffer();
        int index = 0;
        // 0 is outside quotes and 1 is inside a quoted name.
        int state = 0;
        while (index < filenames.length()) {
            char theChar = filenames.charAt(index);
            if (theChar == ' ' && state == 0) {
                String filenamePart = ((String) filename.toString()).trim();
                if (filenamePart.length()>0)
                    fileList.add(filenamePart);
                filename = new StringBuffer();
            } else if (theChar == '"') {
                if (state == 0) {
                    state = 1;
                } else {
                    String filenamePart = ((String) filename.toString()).trim();
                    if (filenamePart.length()>0)
                        fileList.add(filenamePart);
                    filename = new StringBuffer();
                    state = 0;
                }
            } else
                filename.append(theChar);
            index++;
        }

        // Adds the last name, including any text after an unclosed quote.
        String filenamePart = ((String) filename.toString()).trim();
        if (filenamePart.length()>0)
            fileList.add(filenamePart);

        String filenameArray[] = new String[fileList.size()];
        filenameArray = (String[]) fileList.toArray(filenameArray);
        return filenameArray;
    }


}
