/*
 * Gives each of the seven listener methods an empty body, so a subclass overrides only the events
 * it needs and silently ignores the rest.
 */
package com.enterprisedt.net.ftp;

/**
 * No-op implementation of EventListener.
 */

public class EventAdapter implements  EventListener
{
    public void commandSent(String connId, String cmd){    }

    public void replyReceived(String connId, String reply){    }

    public void bytesTransferred(String connId, String remoteFilename, long count){  }

    public void downloadStarted(String connId, String remoteFilename){  }

    public void downloadCompleted(String connId, String remoteFilename){  }

    public void uploadStarted(String connId, String remoteFilename){  }

    public void uploadCompleted(String connId, String remoteFilename){  }
}
