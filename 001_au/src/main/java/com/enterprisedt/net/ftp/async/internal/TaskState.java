package com.enterprisedt.net.ftp.async.internal;

/**
 * Possible Task state transitions.
 */
public class TaskState{

    /**
     * Task is waiting to be run
     */
    public static final TaskState PENDING_STATE = new TaskState(0);
    
    /**
     * Task is running
     */
    public static final TaskState RUNNING_STATE = new TaskState(1);
    
    /**
     * Task has completed successfully
     */
    public static final TaskState COMPLETED_SUCCESS_STATE = new TaskState(2);
    
    /**
     * Task has completed but was unsuccessful
     */
    public static final TaskState COMPLETED_FAILURE_STATE = new TaskState(3);
    
    /**
     * Task has been discarded before running
     */
    public static final TaskState DISCARDED_STATE = new TaskState(4);
    

    /**
     * Set when a running task is cancelled. The run methods then skip the work, because the state
     * is no longer RUNNING.
     */
    public static final TaskState INTERRUPTED_STATE = new TaskState(5);
    
    /**
     * Task state according to the values above
     */
    int state;

    private TaskState(int state){
        this.state = state;
    }

    /**
     * This number is what cancel writes to the log.
     */
    public int getState(){
        return this.state;
    }
    
    
    /**
     * The constructor is private, so only these six instances exist, and equality by number
     * matches identity.
     */
    public boolean equals(Object obj){
        if ( this == obj )
            return true;
        if ( (obj == null)  || (obj.getClass() != this.getClass()) )
            return false;
        // object must be a TaskState at this point
        TaskState test = (TaskState)obj;
        return 
        (this.getState() == test.getState());            
    }
}
