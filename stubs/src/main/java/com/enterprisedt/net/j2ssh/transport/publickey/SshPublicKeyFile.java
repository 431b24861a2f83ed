// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.j2ssh.transport.publickey.SshPublicKeyFile (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.j2ssh.transport.publickey;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/** An SSH public key file. */
public class SshPublicKeyFile
{
    /**
     * Gives null here; the library returns the parsed key file.
     */
    public static SshPublicKeyFile parse(File file) throws IOException, InvalidSshKeyException { return null; }
    public static SshPublicKeyFile parse(InputStream in) throws IOException, InvalidSshKeyException { return null; }

    public SshPublicKey toPublicKey() throws InvalidSshKeyException { return null; }
}
