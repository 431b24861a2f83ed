// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.j2ssh.io.UnsignedInteger32 (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.j2ssh.io;

/** Unsigned 32-bit integer of the SSH wire format. */
public class UnsignedInteger32
{
    public int intValue() { return 0; }
    public long longValue() { return 0; }
}
