package com.enterprisedt.net.ftp.async.internal;

import com.enterprisedt.net.ftp.FTPClient;
import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.FTPReply;
import com.enterprisedt.net.ftp.Protocol;
import com.enterprisedt.net.ftp.async.AsyncCallback;
import com.enterprisedt.net.ftp.async.AsyncResult;
import com.enterprisedt.net.ftp.async.ConnectResult;
import com.enterprisedt.net.ftp.async.DisconnectResult;
import com.enterprisedt.net.ftp.async.ErrorListener;
import com.enterprisedt.util.debug.Logger;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Implements a simple thread pool, and also supports secure connections.
 */
public class FTPTaskProcessor {
    /**
     * Logger
     */
    protected static Logger log = Logger.getLogger("FTPTaskProcessor");

    /**
     * Length of time after last use before a connection is
     * considered stale (secs).
     */
    protected int staleTime = 15;

    /**
     * Maximum idle time of the pool before it is
     * disconnected (secs)
     */
    protected int maxIdleTime = 600;

    /**
     * The number of task threads
     */
    private int numThreads = 0;

    /**
     * The task threads
     */
    private WorkerThread[] threads = null;

    /**
     * Last FTP reply received from server
     */
    private FTPReply lastReply;

    /**
     * Default context
     */
    protected SecureConnectionContext masterContext = null;

    /**
     * Map of [threadname, context] pairs, holding the context of
     * the task each thread is currently running.
     */
    protected Hashtable threadContexts = new Hashtable();

    /**
     * The task queue
     */
    protected Vector taskQueue = null;

    /**
     * List of error listeners
     */
    private Vector errorListeners = new Vector();

    /**
     * Disconnect callback notified when the connection is lost
     * and cannot be recovered, and after disconnect tasks.
     */
    protected AsyncCallback.Disconnect disconnectCallback;

    /**
     * Flag used to indicate whether we are shutting down
     */
    protected boolean shutdown = true;

    /**
     * Pool of connections managed by this class
     */
    protected FTPConnectionPool pool;

    /**
     * Keep-alive thread
     */
    protected KeepAliveThread keepAlive = null;

    /**
     * Creates a new task pool
     *
     * @param nThreads      number of threads to generate
     * @param pool          the connection pool
     * @param masterContext master connection context
     */
    public FTPTaskProcessor(int nThreads, FTPConnectionPool pool, SecureConnectionContext masterContext) {
        // Threads are only created in start(). Until then the shutdown flag stays true, so
        // addTask() throws and shutdown() returns at once.
        this.numThreads = nThreads;
        this.pool = pool;
        this.masterContext = masterContext;
        this.taskQueue = new Vector();
    }

    /**
     * Start the threads up, ready to process tasks
     */
    public void start() {
        // The flag must be cleared before the threads start. Otherwise each worker's while
        // (!shutdown) loop would exit straight away.
        shutdown = false;
        threads = new WorkerThread[numThreads];
        for (int i = 0; i < numThreads; i++) {
            threads[i] = new WorkerThread("FTPThread_edt_" + i);
            threads[i].start();
        }
    }

    /**
     * Start the keep alive thread if it is not already running
     */
    void startKeepAlive() {
        // Only one keep-alive thread runs at a time. shutdown() nulls the field, so a later call
        // can start a fresh one. Its sleep interval comes from the master context timeout.
        if (keepAlive == null) {
            log.info("Starting FTPKeepAlive thread");
            keepAlive = new KeepAliveThread("FTPKeepAlive", masterContext.getTimeout());
            keepAlive.start();
        }
    }

    /**
     * Get the last reply from the server
     *
     * @return FTPReply the last reply
     */
    public FTPReply getLastReply() {
        return lastReply;
    }

    /**
     * Get the number of threads managed by this object
     *
     * @return the number of threads
     */
    public int getThreadCount() {
        return numThreads;
    }

    /**
     * Get the connection pool for this processor
     *
     * @return the pool
     */
    FTPConnectionPool getPool() {
        return pool;
    }

    /**
     * Get the master context
     *
     * @return the master context
     */
    public SecureConnectionContext getMasterContext() {
        return masterContext;
    }

    /**
     * Set the disconnect callback to notify if the
     * connection is lost but cannot be recovered
     *
     * @param callback disconnect callback
     */
    public void setDisconnectCallback(AsyncCallback.Disconnect callback) {
        this.disconnectCallback = callback;
    }

    /**
     * Get the disconnect callback to notify if the
     * connection is lost but cannot be recovered.
     *
     * @return callback (or null, if one is not set)
     */
    public AsyncCallback.Disconnect getDisconnectCallback() {
        return disconnectCallback;
    }

    /**
     * True if we are shutting down
     *
     * @return true if shutdown
     */
    public boolean isShutdown() {
        return shutdown;
    }

    /**
     * Remove all tasks from the queue. Any tasks
     * running at the moment will run to completion.
     */
    public void clearTasks() {
        // This locks the same monitor the workers use, so clearing cannot interleave with a worker
        // removing element 0.
        synchronized (taskQueue) {
            taskQueue.removeAllElements();
        }
    }

    /**
     * Shutdown this pool and all connections
     *
     * @param immediate whether to interrupt the existing tasks
     *                  or let them complete naturally
     */
    public void shutdown(boolean immediate) {
        // A repeated call only logs. Before start() the flag is also true, so this return also
        // keeps the loops below off the still-null threads array.
        if (shutdown) {
            log.warn("Task processor already shutdown");
            return;
        }

        // Order matters. The flag is set first so addTask() rejects new work, then the queue and
        // contexts are cleared, then keep-alive is stopped, and only then are the workers stopped.
        log.debug("shutdown(" + immediate + ") called");

        // prevent any new tasks from being queued
        shutdown = true;

        // clear all tasks
        clearTasks();

        // clear context map
        threadContexts.clear();

        // stop keep alive if running
        if (keepAlive != null) {
            // The interrupt wakes keep-alive from its sleep. Its loop then sees the shutdown flag
            // and exits, so join() returns.
            log.debug("Interrupting keepalive thread");
            keepAlive.interrupt();
            try {
                keepAlive.join();
            } catch (InterruptedException e) {
                log.warn("join() interrupted in shutdown", e);
            }
            keepAlive = null;
        }

        // interrupt the threads
        if (immediate) {
            // The calling thread is skipped because shutdown may be invoked from a task thread,
            // for example from a connect callback. That thread must neither interrupt nor join
            // itself, since joining itself would block forever.
            for (int i = 0; i < threads.length; i++) {
                if (!threads[i].getName().equals(Thread.currentThread().getName())) {
                    log.debug("Interrupting " + threads[i].getName());
                    threads[i].interrupt();
                }
            }
        }

        // Wait for threads to finish
        for (int i = 0; i < threads.length; i++) {
            // Idle workers notice the flag within about 500 ms because their wait is timed. A
            // worker that is running a task is only joined once that task returns.
            try {
                if (!threads[i].getName().equals(Thread.currentThread().getName())) {
                    log.debug("Waiting for " + threads[i].getName() + " to terminate");
                    threads[i].join();
                    log.debug(threads[i].getName() + " has terminated");
                }
            } catch (InterruptedException e) {
                log.warn("join() interrupted in shutdown", e);
            }
        }

        log.debug("FTPThreadPool shutdown");
    }

    /**
     * Add a task to the queue
     *
     * @param t task
     */
    public void addTask(Task t) {
        // Rejected with an unchecked exception, both after shutdown and before start() has ever
        // been called.
        if (shutdown) {
            String s = "FTPThreadPool shutdown - cannot add task " + t.getId();
            log.error(s);
            throw new RuntimeException(s);
        }

        // apply applicable contexts to the task
        bindApplicableContext(t, masterContext);

        // queue up
        synchronized (taskQueue) {
            // The task is appended at the tail, so tasks run FIFO. notifyAll() wakes every waiting
            // worker, but each rechecks isEmpty() under the lock, so only one takes the task.
            taskQueue.addElement(t);
            taskQueue.notifyAll();
        }
        log.debug("Added task " + t.getId() + " to the queue for processing");
    }

    /**
     * Bind a copy of the applicable context (the current thread's
     * context, or else the master context) to the task.
     *
     * @param task   the task to bind to
     * @param master master context
     */
    private void bindApplicableContext(Task task, SecureConnectionContext master) {
        // The context is cloned while holding its lock, so the task gets a consistent snapshot.
        // Later changes to the source context do not affect queued tasks.
        SecureConnectionContext apply = getApplicableContext();
        synchronized (apply) {
            task.setContext((SecureConnectionContext) apply.clone());
        }
    }

    /**
     * True if the current thread is a task thread (e.g. called from
     * within the callback).
     */
    public boolean inTaskThread() {
        // The lookup is keyed by thread name. A worker counts as a task thread only while a task's
        // context is registered for it, so between tasks it returns false.
        String t = Thread.currentThread().getName();
        if (threadContexts.get(t) != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Get the applicable context
     *
     * @return the context
     */
    public SecureConnectionContext getApplicableContext() {
        // Inside a callback running on a worker this returns that task's context. Tasks queued
        // from callbacks therefore inherit it instead of the master context.
        SecureConnectionContext c = null;
        String t = Thread.currentThread().getName();
        if ((c = (SecureConnectionContext) threadContexts.get(t)) == null) {
            log.debug("Using the master context");
            c = masterContext;
        } else {
            log.debug("Using the current thread context");
        }
        return c;
    }

    /**
     * Add an error listener
     *
     * @param listener the error listener
     */
    public void addErrorListener(ErrorListener listener) {
        errorListeners.addElement(listener);
    }

    /**
     * Error has occurred - notify listeners
     *
     * @param t the exception
     */
    void notifyErrorListeners(AsyncResult result, Throwable t) {
        // Each listener is called in its own try block, so one failing listener does not stop the
        // rest from being notified.
        log.warn("Exception thrown in callback: " + t.getMessage(), t);
        for (int i = 0; i < errorListeners.size(); i++) {
            ErrorListener l = (ErrorListener) errorListeners.elementAt(i);
            try {
                l.onError(result, t);
            } catch (Throwable ignore1) {
                log.warn("Exception thrown in error handler ignored", ignore1);
            }
        }
    }

    /**
     * Create a new connection in the pool and connect it.
     *
     * @return FTPConnection a connection
     * @throws ConnectionException
     */
    protected FTPConnection createConnection() throws ConnectionException {
        // Only the cause is logged; the thrown ConnectionException carries just the message.
        FTPConnection conn = null;
        try {
            conn = pool.createConnection();
        } catch (Exception e) {
            String msg = "Failed to create a connection";
            log.error(msg, e);
            throw new ConnectionException(msg);
        }

        // now run the task directly
        ConnectResult result = new ConnectResult();
        // The connect task runs synchronously on the calling thread and is not queued. The finally
        // block removes the connection from the pool whenever the connect did not succeed,
        // including when run() throws.
        Task task = createConnectTask(result);
        bindApplicableContext(task, masterContext);
        try {
            task.run(conn);
        } finally {
            if (!result.isSuccessful())
                pool.clearConnection(conn);
        }

        // Reached only after run() returned normally, so failures that were reported only in the
        // result surface here as an exception.
        if (!result.isSuccessful())
            throw new ConnectionException("Failed to obtain a connection");

        log.debug("Connection created");
        return conn;
    }

    /**
     * Create the task that will be used to recreate a connection
     * on this thread
     *
     * @param result result built to notify of completion
     * @return ConnectTask corresponding to the configured protocol
     * @throws ConnectionException
     */
    protected ConnectTask createConnectTask(ConnectResult result) throws ConnectionException {
        // The protocol is taken from the master context, not from the task's bound context. Any
        // protocol other than these four is rejected.
        Protocol protocol = masterContext.getProtocol();
        if (protocol.equals(Protocol.FTP))
            return new ConnectFTPTask(this, result, new ReconnectCallback());
        else if (protocol.equals(Protocol.SFTP))
            return new ConnectSFTPTask(this, result, new ReconnectCallback());
        else if (protocol.equals(Protocol.FTPS_EXPLICIT))
            return new ConnectFTPSETask(this, result, new ReconnectCallback());
        else if (protocol.equals(Protocol.FTPS_IMPLICIT))
            return new ConnectFTPSITask(this, result, new ReconnectCallback());
        else
            throw new ConnectionException("Unknown protocol: " + protocol.toString());
    }

    /**
     * Thread class that monitors the task queue and executes the tasks
     */
    class WorkerThread extends Thread {
        WorkerThread(String name) {
            super(name);
        }

        public void run() {
            while (!shutdown) {
                // pull a task off the queue
                Task task = null;
                FTPConnection conn = null;
                boolean clearConn = false;

                synchronized (taskQueue) {
                    // The timed wait lets a worker see the shutdown flag even without a notify. An
                    // interrupt is only logged, and the loop then rechecks both conditions.
                    while (taskQueue.isEmpty() && !shutdown) {
                        try {
                            taskQueue.wait(500);
                        } catch (InterruptedException e) {
                            log.debug("Interrupted " + getName());
                        }
                    }

                    // are we still running?
                    if (shutdown) {
                        log.debug("Shutting down " + getName());
                        // Any tasks still queued are abandoned; shutdown() clears the queue
                        // anyway.
                        break;
                    }

                    // get the next task
                    task = (Task) taskQueue.elementAt(0);
                    taskQueue.removeElementAt(0);
                }

                try {
                    log.info("Processing task " + task.toString());

                    // this may have been cancelled - check
                    if (task.getState().equals(TaskState.DISCARDED_STATE)) {
                        log.debug("Task " + task.toString() + " is discarded - not running");
                    } else {
                        // apply the context to this thread - check for compatible
                        threadContexts.put(getName(), task.getContext());

                        // get a connection - if a connect task, create it
                        boolean doDisconnect = false;

                        try {
                            if (task.getTaskType().equals(TaskType.CONNECT)) {
                                // A connect task gets a new, unconnected pool entry, which the
                                // task itself connects.
                                conn = pool.createConnection();
                            } else if (task.getTaskType().equals(TaskType.DISCONNECT)) {
                                // no connection is required here
                                doDisconnect = true;
                            } else {
                                // A pooled connection that has dropped is discarded. If none is
                                // usable, a new one is connected inline on this worker thread
                                // before the task runs.
                                conn = pool.getConnection();
                                if (conn != null && !conn.isConnected()) {
                                    log.debug("Invalid connection retrieved - clearing");
                                    pool.clearConnection(conn);
                                    conn = null;
                                }

                                if (conn == null) {
                                    // create a connection to the desired server
                                    log.debug("Creating new connection");
                                    conn = createConnection();
                                }

                                // check for compatibility
                                task.getContext().checkCompatible(conn.getContext());
                            }
                        } catch (Throwable t) {
                            // The task is marked failed before the rethrow. The outer handler then
                            // clears any connection and notifies the error listeners.
                            task.setFailed(t);
                            throw t;
                        }

                        // run the task and catch exceptions
                        try {
                            // For DISCONNECT tasks conn is null here.
                            task.run(conn);
                        } finally {
                            // This is in a finally block, so the task callback is notified even if
                            // run() throws.
                            if (task.getTaskCallback() != null) {
                                // notify the caller with the result/return value
                                task.getTaskCallback().onComplete(task);
                            }

                            // save the last response
                            if (conn != null && !conn.getContext().getProtocol().equals(Protocol.SFTP)) {
                                // An SFTP client is not an FTPClient, so those connections are
                                // skipped to avoid a failed cast.
                                lastReply = ((FTPClient) conn.getClient()).getLastReply();
                            }
                        }

                        log.info("Processed task " + task.toString());

                        // if we have just run a disconnect task, notify the
                        // disconnect callback
                        if (doDisconnect && disconnectCallback != null) {
                            // don't notify if the disconnect callback was the same as
                            // the task callback, as onDisconnect will have already been
                            // notified
                            if (((DisconnectTask) task).getCallback() != disconnectCallback) {
                                log.debug("Notifying disconnect callback");
                                // The task's context is exposed on the result only for the
                                // duration of the callback.
                                task.getResult().setLocalContext(task.getContext());
                                disconnectCallback.onDisconnect((DisconnectResult) task.getResult());
                                task.getResult().setLocalContext(null);
                            } else {
                                log.debug("Disconnect callback == task callback: not renotifying");
                            }
                        }
                    }
                } catch (TaskException e) {
                    // A TaskException clears the connection but does not reach the error
                    // listeners; any other Throwable does both.
                    log.error("FTPThread[" + getName() + "] - task " + task.toString() + " failed", e);
                    clearConn = true;
                } catch (Throwable e) {
                    log.error("FTPThread[" + getName() + "] - task " + task.toString() + " failed", e);
                    clearConn = true;
                    notifyErrorListeners(task.getResult(), e);
                } finally {
                    // This runs on every path, so inTaskThread() is false between tasks.
                    threadContexts.remove(getName());

                    // return the connection
                    if (conn != null) {
                        // the task failed - don't reuse the connection
                        if (clearConn) {
                            // A connection used by a failed task is never returned for reuse.
                            pool.clearConnection(conn);
                            log.info("Cleared connection for task " + task.getId());
                        } else // give the connection back
                        {
                            // Marking the connection fresh after freeing it stops the keep-alive
                            // thread from treating a just-used connection as stale.
                            pool.freeConnection(conn);

                            // mark as fresh, so we don't perform a keep alive on it
                            pool.markConnectionAsFresh(conn);
                            log.info("Freed connection for task " + task.getId());
                        }
                    }

                    log.info("Task " + task.getId() + " complete (FTPThread[" + getName() + "])");
                }
            } // while not shutdown

            log.info("FTPThread[" + getName() + "] exiting");
        } // run()
    }  // WorkerThread

    /**
     * Keep alive thread for the pool. Periodically checks
     * the connections for staleness and disconnects the pool
     * when it has been idle too long.
     */
    class KeepAliveThread extends Thread {
        // time between checks (millisec)
        private int sleepTime = 30 * 1000;

        /**
         * Example: with the default 30000 ms and soTimeout 40000, 60000 exceeds 40000, so the
         * sleep becomes 20000 ms. A soTimeout of 0 or less keeps 30000.
         */
        KeepAliveThread(String name, int soTimeout) {
            super(name);

            // adjust sleeptime to avoid excessive wait while
            // we sleep between connections
            if ((sleepTime * 2) > soTimeout && soTimeout > 0) {
                sleepTime = soTimeout / 2;
            }
            log.debug("KeepAlive sleeptime=" + sleepTime);
        }

        /**
         * Shutdown the connections and notify the disconnect callback, if
         * one was supplied.
         */
        private void disconnectWithReason(int reason) {
            // shutdown all connections
            pool.disconnect(false);

            // notify callback of disconnection
            if (disconnectCallback != null) {
                // Callback failures are logged, not propagated, so the keep-alive thread still
                // reaches its break and exits.
                try {
                    // nobody waits on this result
                    DisconnectResult result = new DisconnectResult(false);
                    // The result is marked complete here because nobody waits on it.
                    result.setAsIfCompleted();
                    result.setReason(reason);

                    disconnectCallback.onDisconnect(result);
                } catch (Exception e1) {
                    log.error("Error calling disconnect callback: " + e1.getMessage(), e1);
                }
            }
        }

        public void run() {
            // The loop also ends once the pool reports it is no longer connected.
            while (!shutdown && pool.isConnected()) {
                // are we on the brink of timeout?
                if ((pool.getLastUsedTime() + maxIdleTime * 1000) < System
                        .currentTimeMillis()) {
                    // we have had no tasks in a very long time - disconnect
                    log.warn("Idle time has exceeded the maximum (" + maxIdleTime + " s) - disconnecting");
                    // Example: with maxIdleTime 600, the pool is dropped once 600000 ms pass with
                    // no pool use. Reason 1 is used here; reason 2 is used when a replacement
                    // connection fails.
                    disconnectWithReason(1);
                    break;
                }

                // get a connection from the pool
                FTPConnection conn = null;
                try {
                    // If no connection is obtained, conn stays null and this round skips the
                    // staleness check; the failure is only logged.
                    conn = pool.getFreeConnection();
                } catch (ConnectionException e) {
                    log.warn("Failed to get connection from pool", e);
                }

                // if we are about to shutdown, do so
                if (shutdown) {
                    // This is rechecked after the possibly slow pool call, so a shutdown during it
                    // does not lead to more connection work.
                    log.debug("Shutting down " + getName());
                    break;
                }

                // check the connection
                if (conn != null) {
                    boolean keepAlive = false;
                    long maxLastTime = 0;

                    // was this used just before we went to sleep? - or used?
                    maxLastTime = Math.max(conn.getLastUsedTime(), conn.getLastWokenTime());

                    // if maxLastTime == 0, we are timed out
                    if ((maxLastTime + staleTime * 1000) < System.currentTimeMillis()) {
                        // Example: with staleTime 15, a connection is stale if neither used nor
                        // woken in the last 15000 ms. A stale connection that is still connected
                        // is simply returned to the pool.
                        String msg = "Calling keepAlive() on stale connection " + conn.toString() + " (maxtime=" + maxLastTime + ")";
                        log.debug(msg);

                        // clear the connection if it is no longer connected
                        if (!conn.isConnected()) {
                            // A replacement is made only while the pool is below its initial size.
                            // If creating it fails, the whole pool is disconnected.
                            pool.clearConnection(conn);

                            // new connection to replace the trashed one
                            if (pool.getCurrentPoolSize() < pool.getInitialPoolSize()) {
                                log.debug("Creating new connection to replace trashed connection");
                                try {
                                    // conn is nulled first so the discarded connection can never
                                    // be freed back into the pool.
                                    conn = null;
                                    conn = createConnection();
                                } catch (Exception e) {
                                    log.error("Failed to create new connection - disconnecting", e);
                                    disconnectWithReason(2);
                                    break;
                                }
                            } else {
                                log.debug("Pool size sufficient - not replacing trashed connection (yet)");
                            }
                        }
                    }

                    // return the connection - managed elsewhere if no longer good
                    if (conn != null) {
                        // This frees either the checked connection or the freshly created
                        // replacement.
                        pool.freeConnection(conn);
                    }
                }

                // sleep for short time between checks
                try {
                    log.debug("Keep alive thread: sleeping for " + sleepTime + " ms");
                    // An interrupt from shutdown ends the sleep early, and the loop condition then
                    // sees the flag.
                    sleep(sleepTime);
                } catch (InterruptedException e) {
                    // do nothing
                }
            } // while not shutdown

            log.debug("Exiting FTPKeepAlive thread");
        }
    }

    /**
     * Callback used when a connection is recreated
     * on a task thread.
     */
    protected class ReconnectCallback implements AsyncCallback.Connect {
        /**
         * Nothing waits on the internal result, so this callback both completes it and ends its
         * async phase itself.
         */
        public void onConnect(ConnectResult cr) throws FTPException, IOException {
            log.debug("Reconnection succeeded");
            cr.notifyComplete();
            cr.endAsync();
        }
    }
}
