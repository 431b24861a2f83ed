// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.internal.EventAggregator (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.ftp.internal;

import com.enterprisedt.net.ftp.EventListener;
import com.enterprisedt.net.ftp.FTPMessageListener;

/** Passes a connection's commands and replies on to an EventListener. */
public class EventAggregator implements FTPMessageListener
{
    public EventAggregator(EventListener listener) { }

    public void setConnId(String connId) { }
    public void logCommand(String cmd) { }
    public void logReply(String reply) { }
}
