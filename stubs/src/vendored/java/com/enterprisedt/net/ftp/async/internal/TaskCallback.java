// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.async.internal.TaskCallback (not available from any registry); only the members this project's files use.
// Compiled with 001_au (stubs/src/vendored is one of its source folders) because it names Task, one of the vendored files.
package com.enterprisedt.net.ftp.async.internal;

/** Told when a task has completed. */
public interface TaskCallback
{
    void onComplete(Task task);
}
