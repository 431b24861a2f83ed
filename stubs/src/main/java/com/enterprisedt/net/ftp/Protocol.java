// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.Protocol (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.ftp;

/** File transfer protocol. */
public class Protocol
{
    public static final Protocol FTP = new Protocol("FTP");
    public static final Protocol FTPS_EXPLICIT = new Protocol("FTPES");
    public static final Protocol FTPS_IMPLICIT = new Protocol("FTPS");
    public static final Protocol SFTP = new Protocol("SFTP");

    private final String abbrev;

    private Protocol(String abbrev)
    {
        this.abbrev = abbrev;
    }

    public String getProtocolAbbrev()
    {
        return abbrev;
    }

    @Override
    public String toString()
    {
        return abbrev;
    }
}
