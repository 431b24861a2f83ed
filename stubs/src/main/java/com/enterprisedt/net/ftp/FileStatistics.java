// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.FileStatistics (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.ftp;

/** Transfer counts over the clients of a connection pool. */
public class FileStatistics
{
    public void addClient(FTPClientInterface client) { }
    public void removeClient(FTPClientInterface client) { }
}
