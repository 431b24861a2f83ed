// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.j2ssh.sftp.FileAttributes (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.j2ssh.sftp;

import com.enterprisedt.net.j2ssh.io.UnsignedInteger32;

import java.math.BigInteger;

/** Attributes of a remote SFTP file. */
public class FileAttributes
{
    public BigInteger getSize() { return null; }
    public UnsignedInteger32 getModifiedTime() { return null; }
    public UnsignedInteger32 getUID() { return null; }
    public UnsignedInteger32 getGID() { return null; }
    public String getPermissionsString() { return null; }
    public boolean isDirectory() { return false; }
    public boolean isFile() { return false; }
    public boolean isLink() { return false; }
}
