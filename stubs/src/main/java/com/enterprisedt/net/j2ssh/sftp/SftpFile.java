// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.j2ssh.sftp.SftpFile (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.j2ssh.sftp;

/** A remote SFTP file and its attributes. */
public class SftpFile
{
    /**
     * Arguments are dropped here; j2ssh keeps them for the getters.
     */
    public SftpFile(String absolutePath, FileAttributes attributes) { }

    public String getFilename() { return null; }
    public String getLongname() { return null; }
    public String getAbsolutePath() { return null; }
    public FileAttributes getAttributes() { return null; }
}
