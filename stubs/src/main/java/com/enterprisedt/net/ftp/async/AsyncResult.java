// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.async.AsyncResult (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.ftp.async;

import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.internal.ConnectionContext;

import java.io.IOException;

/** Outcome of an asynchronous operation; endAsync() waits for it and rethrows its failure. */
public class AsyncResult
{
    public void setTask(Object task) { }
    public void setLocalContext(ConnectionContext context) { }
    public ConnectionContext getLocalContext() { return null; }
    public boolean isSuccessful() { return false; }
    public void setSuccessful(boolean successful) { }
    public Throwable getThrowable() { return null; }
    public void setThrowable(Throwable throwable) { }
    public boolean isCompleted() { return false; }
    public void notifyComplete() { }
    public boolean endAsyncCalled() { return false; }
    public Object endAsync() throws FTPException, IOException { return null; }
}
