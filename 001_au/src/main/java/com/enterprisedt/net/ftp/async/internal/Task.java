package com.enterprisedt.net.ftp.async.internal;

import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.async.AsyncResult;
import com.enterprisedt.util.debug.Logger;

import java.io.IOException;

/**
 * Base class for all task instances
 */
public abstract class Task {
    
    private static Logger log = Logger.getLogger("Task");
    
    /**
     * Id for this task. 
     */
    private int id = 0;
   
    /**
     * Type of task (upload, download, etc) 
     */
    private TaskType taskType;
    
    /**
     * Callback for Task
     */
    protected TaskCallback taskCallback;

    protected FTPTaskProcessor taskProcessor;
    
    /**
     * Run the task with the given connection
     * 
     * @param conn FTP connection
     */
    public abstract void run(FTPConnection conn);

    /**
     * Set the state to "failed" and notify the result
     */
    public void setFailed(Throwable t) {
        // The throwable is stored before completion is signalled, so anything woken by
        // notifyComplete sees the error.
        this.result.setThrowable(t);
        setState(TaskState.COMPLETED_FAILURE_STATE);
        this.result.notifyComplete();
    }
    
    /**
     * Set the taskCallback
     * @param taskCallback
     */
    public void setTaskCallback(TaskCallback taskCallback){
        this.taskCallback = taskCallback;
    }

    /**
     * @return TaskCallback
     */
    public TaskCallback getTaskCallback(){
        return this.taskCallback;
    }
    private TaskState state = TaskState.PENDING_STATE;
    
    /**
     * Context associated with this task
     */
    private SecureConnectionContext context;
    
    /**
     * Static id counter
     */
    private static int taskCounter = 0;
    
    private AsyncResult result;
    //
    // ctor
    //
    /**
     * Task constructor. Note that all tasks begin life in the pending state.
     *  
     * @param taskProcessor the task processor where this task is submitted
     * @param taskType type of task (e.g. upload, download)
     * @param result result object of this task
     */
    protected Task(FTPTaskProcessor taskProcessor, TaskType taskType, AsyncResult result) { 
        // The counter is static and shared by every task type. Ids start at 1, so 0 is never the
        // id of a constructed task.
        taskCounter++;
        this.id = taskCounter;
        this.taskProcessor = taskProcessor;
        this.taskType = taskType;
        this.result = result;
        result.setTask(this);
    }
    
    /**
     * Cancel the task. This call may or may not be successful.
     * 
     * @return TRUE - cancelled, FALSE - not cancelled
     */
    public boolean cancel() {
        
        // Only a pending task can be discarded. A running task cannot be stopped at this level, so
        // false is returned. SingleTransferTask overrides this to interrupt transfers.
        if (state.equals(TaskState.PENDING_STATE)) {
            setState(TaskState.DISCARDED_STATE);
            return true;
        }
        else if (state.equals(TaskState.RUNNING_STATE)) {
            // ok - we can do nothing more
            return false;
        }
        else {
            return false;
        }
    }
    
    /**
     * Configure the connection to this work unit's FTP settings.
     * @param conn FTP connection
     *
     */
    protected void configureConnection(FTPConnection conn) throws IOException, FTPException {
        // Stored so that cancel and the progress callbacks can reach this connection's client.
        this.connection = conn;
        configureRemoteDirectory(conn);
        
        // The connection caches its content type, so setType is called only when it differs. The
        // cache is updated only after setType returns without throwing.
        if(!conn.getContext().getContentType().equals(context.getContentType())){
            conn.getClient().setType(context.getContentType());
            log.debug("Setting transfer type to " + context.getContentType().toString());
            conn.getContext().setContentType(context.getContentType());                    
        }
        
        log.debug("Setting detect transfer mode to " + context.getDetectContentType());
        // Detect mode is applied on every run, because the connection does not cache it.
        conn.getClient().setDetectTransferMode(context.getDetectContentType());
    }
    private void configureRemoteDirectory(FTPConnection connection) throws IOException, FTPException{
        // only change the directory if it differs from the current one
        String remoteDirectory = this.context.getRemoteDirectory();
        // pwd is sent on every call, even when no directory is configured. A null remote directory
        // leaves the current directory as it is.
        String currentDirectory = connection.getClient().pwd();
        if ((remoteDirectory != null) && !currentDirectory.equals(remoteDirectory)){
            log.debug("Configuring remote directory [" + currentDirectory + " -> " + this.context.getRemoteDirectory() + "]");
            connection.setDirectory(this.context.getRemoteDirectory());
        }
        else{
            log.debug("Remote directory unchanged ["+ remoteDirectory +"]");
        }
    }
    
    //
    // set the remote directory on all free connections
    //
    protected void configureFreeConnRemoteDirs() throws IOException, FTPException {
        // Every connection returned here must go back to the pool. The loop frees each one after
        // configuring it. If configuring throws, the finally block frees that connection and all
        // later ones.
        FTPConnection[] conns = taskProcessor.getPool().getAllFreeConnections();
        int i = 0;
        try {
            for (; i < conns.length; i++) {
                if (conns[i].isConnected()) {
                    configureRemoteDirectory(conns[i]);
                }
                else {
                    log.debug("Free connection not connected - cannot configure");
                }
                taskProcessor.getPool().freeConnection(conns[i]);
            }
        }
        finally {
            for (; i < conns.length; i++) {
                taskProcessor.getPool().freeConnection(conns[i]);
            }
        }
    }
    
    public void setContext(SecureConnectionContext context) {
        this.context = context;
    }
    
    /**
     * Get the current connection context
     * 
     * @return FTPContext
     */
    public SecureConnectionContext getContext() {
        return this.context;
    }

    /**
     * FTP connection associated with the task
     */
    protected FTPConnection connection;
    
    /**
     * Get the id of this task.
     * @return the task id. 
     */
    public int getId() {
        return id;
    }
   
    public String toString() {
        return Integer.toString(this.id);
    }
    
    //
    // accessors
    //
    /**
     * @return Returns the taskType.
     */
    public TaskType getTaskType() {
        return taskType;
    }
    
    /**
     * Get the current state of the task.
     * 
     * @return the current state of the task.
     */
    public synchronized TaskState getState(){
        return state;
    }
    
    /**
     * Synchronized to pair with getState and with the synchronized cancel in SingleTransferTask.
     */
    protected synchronized void setState(TaskState state){
        this.state = state;
    }
    
    public AsyncResult getResult() {
        return result;
    }
        
    
}
