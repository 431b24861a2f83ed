// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.async.internal.TaskException (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.ftp.async.internal;

/** A task of the task processor failed. */
public class TaskException extends RuntimeException
{
    public TaskException(String message)
    {
        super(message);
    }
}
