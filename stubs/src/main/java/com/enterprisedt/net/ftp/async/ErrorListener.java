// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.async.ErrorListener (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.ftp.async;

/** Receives errors thrown by callbacks of asynchronous operations. */
public interface ErrorListener
{
    void onError(AsyncResult result, Throwable t);
}
