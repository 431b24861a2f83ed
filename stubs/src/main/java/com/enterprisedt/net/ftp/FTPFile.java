// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.FTPFile (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.ftp;

import java.util.Date;

/** An entry of a remote directory listing. */
public class FTPFile
{
    private final String name;
    private final long size;
    private final boolean dir;
    private final Date lastModified;

    public FTPFile(String raw, String name, long size, boolean dir, Date lastModified)
    {
        this.name = name;
        this.size = size;
        this.dir = dir;
        this.lastModified = lastModified;
    }

    public String getName() { return name; }
    public long size() { return size; }
    public boolean isDir() { return dir; }
    public Date lastModified() { return lastModified; }
    public void setOwner(String owner) { }
    public void setGroup(String group) { }
    public void setPath(String path) { }
    public void setPermissions(String permissions) { }
    public void setLink(boolean link) { }
    public void setLinkedName(String linkedName) { }
}
