// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.j2ssh.transport.publickey.SshPrivateKeyFile (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.j2ssh.transport.publickey;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/** An SSH private key file. */
public class SshPrivateKeyFile
{
    /**
     * Gives null here; the library returns the parsed key file.
     */
    public static SshPrivateKeyFile parse(File file) throws IOException { return null; }
    public static SshPrivateKeyFile parse(InputStream in) throws IOException { return null; }
    public static SshPrivateKeyFile parse(byte[] data) throws IOException { return null; }

    public byte[] getBytes() { return null; }
}
