// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.j2ssh.subsystem.SubsystemMessage (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.j2ssh.subsystem;

import com.enterprisedt.net.j2ssh.transport.InvalidMessageException;

/** A message of an SSH subsystem (such as SFTP). */
public abstract class SubsystemMessage
{
    public abstract void fromByteArray(byte[] data, String encoding) throws InvalidMessageException;
}
