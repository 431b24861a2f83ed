// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.FileTypes (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.ftp;

/** File name patterns of ASCII and of binary files, for detecting the transfer type. */
public class FileTypes
{
    public static final FileTypes ASCII = new FileTypes();
    public static final FileTypes BINARY = new FileTypes();

    public boolean matches(String fileName) { return false; }
}
