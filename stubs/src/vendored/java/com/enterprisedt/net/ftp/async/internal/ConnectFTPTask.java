// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.async.internal.ConnectFTPTask (not available from any registry); only the members this project's files use.
// Compiled with 001_au (stubs/src/vendored is one of its source folders) because it extends ConnectTask, one of the vendored files.
package com.enterprisedt.net.ftp.async.internal;

import com.enterprisedt.net.ftp.FTPClientInterface;
import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.async.AsyncCallback;
import com.enterprisedt.net.ftp.async.ConnectResult;

import java.io.IOException;

/** Connect task for FTP connections. */
public class ConnectFTPTask extends ConnectTask
{
    public ConnectFTPTask(FTPTaskProcessor taskProcessor, ConnectResult result, AsyncCallback.Connect callback)
    {
        super(taskProcessor, result, callback);
    }

    @Override
    protected void login(FTPClientInterface ftp, SecureConnectionContext context) throws IOException, FTPException
    {
    }
}
