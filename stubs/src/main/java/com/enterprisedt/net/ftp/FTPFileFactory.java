// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.FTPFileFactory (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.ftp;

/** Turns directory listings into FTPFiles with the parser it is given. */
public class FTPFileFactory
{
    public FTPFileFactory(FTPFileParser parser) { }
}
