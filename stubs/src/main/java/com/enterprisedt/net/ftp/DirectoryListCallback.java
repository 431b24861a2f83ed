// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.DirectoryListCallback (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.ftp;

/** Receives the entries of a directory listing one at a time. */
public interface DirectoryListCallback
{
    void listDirectoryEntry(DirectoryListArgument arg);
}
