/*
 * Uploads the contents of a local directory to a remote directory with a single mput, recursively
 * if the result asks for it. run marks the task running and configures the connection, then skips
 * everything if the state is no longer running. Otherwise it sets up progress monitoring, calls
 * the inherited configureMultipleUploads, resolves a file filter and calls mput. Failures are
 * logged and stored on the result. Completion is then signalled to the result, the callback and
 * endAsync in that order. Unlike the single-file tasks, the context is set on the result again
 * before endAsync and is left set afterwards.
 */
package com.enterprisedt.net.ftp.async.internal;

import com.enterprisedt.net.ftp.WildcardFilter;
import com.enterprisedt.net.ftp.async.AsyncCallback;
import com.enterprisedt.net.ftp.async.UploadMultipleResult;
import com.enterprisedt.util.debug.Logger;

import java.io.FileFilter;

/**
 * Mput task implementation
 */
public class UploadMultipleTask extends MultipleTransferTask {
    
    private static Logger log = Logger.getLogger("UploadMultipleTask");
    
    /**
     * Callback
     */
    private AsyncCallback.UploadMultiple callback;
    
    /**
     * Result
     */
    private UploadMultipleResult multipleResult;
    
    public UploadMultipleTask(FTPTaskProcessor taskProcessor, UploadMultipleResult result, AsyncCallback.UploadMultiple callback) {
        super(taskProcessor, result, TaskType.UPLOAD_MULTIPLE);
        this.callback = callback;
        this.multipleResult = result;
    }
    
    public String toString(){
        return (getId() + ":" + getTaskType().getName() + "[" + multipleResult.getLocalDir() + "=>" + multipleResult.getRemoteDir() +"]");
    }

    public void run(FTPConnection conn){
        setState(TaskState.RUNNING_STATE);
        try{
            configureConnection(conn);
            if (!getState().equals(TaskState.RUNNING_STATE)) {
                log.debug("Task cancelled [" + toString() + "]");
            }
            else {
                this.setupProgressMonitoring(this.multipleResult.getNotifyInterval());
                // This runs after monitoring is hooked up and before the filter is built and mput
                // is called.
                configureMultipleUploads(conn);
                
                // construct filter if needs be
                FileFilter filter = multipleResult.getFilter();
                // An explicit filter takes precedence: when both a filter and a wildcard are set,
                // the wildcard is ignored. When neither is set, mput receives a null filter.
                if ((filter == null) && (multipleResult.getWildcard() != null)) {                    
                    filter = new WildcardFilter(multipleResult.getWildcard());
                }

                // perform mput
                conn.getClient().mput(multipleResult.getLocalDir(), multipleResult.getRemoteDir(),
                        filter, multipleResult.isRecursive());

                multipleResult.setSuccessful(true);
                setState(TaskState.COMPLETED_SUCCESS_STATE);
                
                // remember the last used time for this connection
                conn.setLastUsedTime(System.currentTimeMillis());
            }
        }
        catch (Throwable t){
            log.error(toString() + " failed", t);
            multipleResult.setThrowable(t);
            setState(TaskState.COMPLETED_FAILURE_STATE);
        }
        
        // The result is marked complete before the callback, so the callback sees the final
        // success or failure.
        multipleResult.notifyComplete();
        
        multipleResult.setLocalContext(getContext());
        if (this.callback != null) {
            try {
                this.callback.onUploadMultiple(this.multipleResult);
            }
            catch (Throwable t){
                // A callback exception goes to the processor's error listeners instead of escaping
                // run, so endAsync is still attempted.
                this.taskProcessor.notifyErrorListeners(this.multipleResult, t);
            }
        }
        
        multipleResult.setLocalContext(this.getContext());
        try {
            // Skipped when the callback already called endAsync on the result.
            if (!multipleResult.endAsyncCalled()) {
                multipleResult.endAsync();
            }
        }
        catch (Throwable t){
            this.taskProcessor.notifyErrorListeners(this.multipleResult, t);
        }

    }

}
