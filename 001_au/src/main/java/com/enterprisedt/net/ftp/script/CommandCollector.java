package com.enterprisedt.net.ftp.script;

import com.enterprisedt.net.ftp.FTPMessageListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the commands sent and the replies received
 * so that they can be retrieved later.
 * 
 */
public class CommandCollector implements FTPMessageListener {

    /**
     * List of string messages
     */
    private List messages;
    
    /**
     * Collector of messages
     *
     */
    public CommandCollector() {
        // An initial capacity of 2 fits one command plus one reply; the list grows as needed.
        messages = new ArrayList(2);
    }
    
    /* (non-Javadoc)
     * @see com.enterprisedt.net.ftp.FTPMessageListener#logCommand(java.lang.String)
     */
    public void logCommand(String cmd) {
        // Commands and replies share one list in arrival order, so getLogs returns the exchange
        // interleaved.
        messages.add(cmd);
    }

    /* (non-Javadoc)
     * @see com.enterprisedt.net.ftp.FTPMessageListener#logReply(java.lang.String)
     */
    public void logReply(String reply) {
        messages.add(reply);
    }
    
    
    /**
     * Get all the message logs so far.
     * @return messages received
     */
    public String[] getLogs() {
        // toArray fills a new array, so later logging or clearLogs does not change arrays already
        // returned.
        return (String[])messages.toArray(new String[messages.size()]);
    }
    
    /**
     * Clear the messages collected so far
     *
     */
    public void clearLogs() {
        messages.clear();
    }
}
