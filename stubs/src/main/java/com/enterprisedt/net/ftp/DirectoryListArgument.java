// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.DirectoryListArgument (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.ftp;

/** One entry handed to a DirectoryListCallback. */
public class DirectoryListArgument
{
    public DirectoryListArgument(FTPFile entry) { }
}
