// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.j2ssh.subsystem.SubsystemMessageStore (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.j2ssh.subsystem;

import com.enterprisedt.net.j2ssh.transport.InvalidMessageException;

import java.util.ArrayList;
import java.util.List;

/** Store of the messages received on an SSH subsystem channel. */
public abstract class SubsystemMessageStore
{
    /** Open/closed state of the store. */
    public static class State
    {
        public int getValue() { return 0; }
    }

    protected List messages = new ArrayList();

    protected State getState() { return new State(); }

    protected abstract void constructMessage(SubsystemMessage msg, byte[] msgdata) throws InvalidMessageException;
}
