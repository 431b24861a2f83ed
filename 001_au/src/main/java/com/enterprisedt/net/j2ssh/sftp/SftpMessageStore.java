/*
 * Holds incoming SFTP subsystem replies and lets callers pull out the one that matches a request
 * id. A caller can take it at once, or poll until it arrives, the store stops being open, or a
 * timeout passes. Message bodies are decoded with the control encoding set on the store, and the
 * timeout field decides when polling gives up.
 */
package com.enterprisedt.net.j2ssh.sftp;

import com.enterprisedt.net.j2ssh.io.UnsignedInteger32;
import com.enterprisedt.net.j2ssh.subsystem.SubsystemMessage;
import com.enterprisedt.net.j2ssh.subsystem.SubsystemMessageStore;
import com.enterprisedt.net.j2ssh.transport.InvalidMessageException;
import com.enterprisedt.util.debug.Logger;

import java.util.List;

class SftpMessageStore extends SubsystemMessageStore {
    
    /**
     * Logger
     */
    public static Logger log = Logger.getLogger("SftpMessageStore");
    
    /**
     * Passed to each message when it decodes its bytes; stays null until setControlEncoding is
     * called.
     */
    private String controlEncoding;
    /**
     * Milliseconds waitForMessage may run before failing; zero or below means it waits without
     * limit.
     */
    private long timeout = 0L;
    
    public SftpMessageStore() {}
    
    public synchronized void setControlEncoding(String controlEncoding) {
        this.controlEncoding = controlEncoding;
        log.info("Using control encoding: " + controlEncoding);
    }

    @Override
    protected void constructMessage(SubsystemMessage msg, byte[] msgdata) throws InvalidMessageException {
        msg.fromByteArray(msgdata, controlEncoding);
    }
    
    public synchronized void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    /**
     * Non-blocking lookup: returns null when the store is not open or no stored message carries
     * the id.
     */
    public synchronized SubsystemMessage takeMessageById(UnsignedInteger32 id)
            throws InterruptedException {
        // state value 1 means the store is open
        if(getState().getValue() == 1) {
            for (SubsystemMessage msg : (List<SubsystemMessage>) messages) {
                if(msg instanceof IdentifiedSftpMessage && 
                                ((IdentifiedSftpMessage)msg).getId().equals(id)) {
                    // The loop returns straight after removing, so the iterator is not advanced
                    // over the changed list.
                    messages.remove(msg);
                    return msg;
                }
            }
        }
        return null;
    }
    
    /**
     * Returns null once the store leaves the open state.
     */
    public synchronized SubsystemMessage waitForMessage(UnsignedInteger32 id)
                    throws InterruptedException {
        long start = System.currentTimeMillis();
        long lastWarning = start;
        while(getState().getValue() == 1) {
            
            if (messages.size() > 0) {
                for (SubsystemMessage msg : (List<SubsystemMessage>) messages) {
                    
                    if(msg instanceof IdentifiedSftpMessage && 
                                    ((IdentifiedSftpMessage)msg).getId().equals(id)) {
                        messages.remove(msg);
                        return msg;
                    }
                }
            }

            long now = System.currentTimeMillis();
            if(now - lastWarning > 1000L){
                log.debug("Waiting for new messages" + " (requestid=" + id.intValue() + ")");
                lastWarning = System.currentTimeMillis();
            }
            
            // Waiting releases this object's monitor, so other synchronized calls on the store can
            // run during each 10 ms pause.
            wait(10);
                  
            // With timeout 5000, this check trips after the first pause that takes elapsed time
            // past 5000 ms, and the caller gets an InterruptedException rather than null.
            if (timeout > 0L && (System.currentTimeMillis() - start) > timeout) {
                String err = "Timeout expired waiting for server response" + 
                                " (requestid=" + id.intValue() + ")";
                log.error(err);
                throw new InterruptedException(err);
            }
        }
        
        return null;
    }
    
}
