// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.RecursiveOperations (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.ftp;

import java.io.FileFilter;
import java.io.IOException;
import java.text.ParseException;

/** Multiple-file and recursive operations (mdelete, mput, mget, recursive rmdir) on a client. */
public class RecursiveOperations
{
    private int countBeforeSleep;
    private boolean sleepEnabled;
    private int sleepTime;

    /**
     * Each multi-file operation here has an empty body, so nothing is deleted, uploaded or
     * downloaded, unlike the library, which acts on the remote server.
     */
    public void deleteFilesCurrentDir(FTPClientInterface client, FileFilter filter) throws IOException, FTPException, ParseException { }
    public void deleteFiles(FTPClientInterface client, String remoteDir, FileFilter filter, boolean recurse) throws IOException, FTPException, ParseException { }
    public void delete(FTPClientInterface client, String remoteDir) throws IOException, FTPException, ParseException { }
    public void putFilesIntoCurrentDir(FTPClientInterface client, String localDir, FileFilter filter) throws IOException, FTPException { }
    public void put(FTPClientInterface client, String localDir, String remoteDir, FileFilter filter, boolean recurse) throws IOException, FTPException { }
    public void getFilesFromCurrentDir(FTPClientInterface client, String localDir, FileFilter filter) throws IOException, FTPException, ParseException { }
    public void get(FTPClientInterface client, String localDir, String remoteDir, FileFilter filter, boolean recurse) throws IOException, FTPException, ParseException { }

    public int getCountBeforeSleep() { return countBeforeSleep; }
    public void setCountBeforeSleep(int countBeforeSleep) { this.countBeforeSleep = countBeforeSleep; }
    public boolean isSleepEnabled() { return sleepEnabled; }
    public void setSleepEnabled(boolean sleepEnabled) { this.sleepEnabled = sleepEnabled; }
    public int getSleepTime() { return sleepTime; }
    public void setSleepTime(int sleepTime) { this.sleepTime = sleepTime; }
}
