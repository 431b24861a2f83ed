package com.enterprisedt.net.ftp.async.internal;

import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.async.AsyncCallback;
import com.enterprisedt.net.ftp.async.ConnectResult;
import com.enterprisedt.util.debug.Logger;

import java.io.IOException;

/**
 * Handler for connect tasks submitted during the connection stage.
 * Keeps track of successful and failed connections to tell when
 * we are done (either successfully, or with some error).
 */
public class InternalConnectCallback implements AsyncCallback.Connect {
    private static Logger log = Logger.getLogger("InternalConnectCallback");

    /**
     * Object to lock on
     */
    private Object lock = new Object();

    /**
     * Number of connects we are expecting before we
     * consider the connection operation successful
     */
    private int expectedConnections;

    /**
     * Number of completed and succeeded attempts
     */
    private int completedCount = 0;
    private int successCount = 0;

    private AsyncCallback.Connect userCallback;
    private ConnectResult userResult;
    private SecureConnectionContext masterContext;
    private FTPTaskProcessor taskProcessor;

    /**
     * Create callback
     *
     * @param numConnections number of connections to establish
     * @param masterContext  the context of the overall connections
     * @param userCallback   client callback
     * @param userResult     result to expose
     */
    public InternalConnectCallback(FTPTaskProcessor taskProcessor, int numConnections,
                                   SecureConnectionContext masterContext,
                                   AsyncCallback.Connect userCallback,
                                   ConnectResult userResult) {
        this.taskProcessor = taskProcessor;
        this.expectedConnections = numConnections;
        this.masterContext = masterContext;
        this.userCallback = userCallback;
        this.userResult = userResult;
    }

    /**
     * Notification of completion of a connect task. If is has a
     * failed completion status, we must set the result as failed.
     *
     * @param result result of the connect (/attempted connect)
     */
    public void onConnect(ConnectResult result) throws FTPException, IOException {
        boolean firstFailure;
        boolean allConnected;
        synchronized (lock) {
            completedCount++;
            if (result.getThrowable() != null) {
                log.debug("Connection failed");
                userResult.addThrowable(result.getThrowable());
                userResult.setThrowable(result.getThrowable());
            } else {
                successCount++;
                log.debug("Connection succeeded (total=" + successCount + ")");
                result.endAsync();
            }
            // decided under the lock, so that only one completion shuts down or completes the connection
            firstFailure = result.getThrowable() != null && completedCount - successCount == 1;
            allConnected = successCount == completedCount && successCount == expectedConnections;
        }

        // first check for failures - shutdown if all not good
        if (firstFailure) {
            log.warn("One or more connections failed to succeed - disconnecting all");
            taskProcessor.getPool().disconnect((true));
            taskProcessor.shutdown(true);
            log.error("Disconnected");
            userResult.notifyComplete();
        }

        // all good - mark as complete
        else if (allConnected) {
            log.debug("Successfully completed connection (" + successCount + " successful connections)");
            masterContext.setRemoteDirectory(result.getLocalContext().getRemoteDirectory());
            log.debug("Updated master context remote directory => " + result.getLocalContext().getRemoteDirectory());
            masterContext.setConnected(true);
            userResult.setSuccessful(true);
            userResult.notifyComplete();

            // start the keep alive thread if needed
            if (masterContext.isKeepAliveEnabled()) {
                taskProcessor.startKeepAlive();
            } else {
                log.info("Connection pool keep alive thread is not enabled");
            }
        }

        // finally, notify the client
        if ((firstFailure || allConnected) && userCallback != null) {
            log.debug("Calling user callback");
            userResult.setLocalContext(masterContext);
            userCallback.onConnect(userResult);
            userResult.setLocalContext(null);
        }
    }

}
