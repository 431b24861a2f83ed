/*
 * Connects a client and reports the outcome through a result object and an optional callback. run
 * calls connect, which fixes the order of preConnectConfigure, ftp.connect, login and
 * postConnectConfigure; subclasses override these hooks to add protocol-specific steps. After a
 * successful connect, run moves to the optional initial directory and records the actual working
 * directory on the connection context, the task context and the result. Whether the connect
 * succeeds or fails, the result is marked complete, handed to the callback with the task context
 * attached and then detached, and ended; a failure is then rethrown as a TaskException. setFailed
 * follows the same callback protocol for failures recorded outside run.
 */
package com.enterprisedt.net.ftp.async.internal;

import com.enterprisedt.net.ftp.FTPClientInterface;
import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.async.AsyncCallback;
import com.enterprisedt.net.ftp.async.ConnectResult;
import com.enterprisedt.net.ftp.pro.ProFTPClientInterface;
import com.enterprisedt.util.debug.Logger;
import com.enterprisedt.util.proxy.ProxySettings;

import java.io.IOException;

/**
 * Base task for connecting a client. Subclasses such as <code>ConnectSFTPTask</code>
 * supply the protocol-specific configuration and login.
 * 
 */

public abstract class ConnectTask extends Task {

    private static Logger logger = Logger.getLogger("ConnectTask");

    protected AsyncCallback.Connect callback;
    /**
     * This is kept with its concrete type so run can call setCurrentDir; the same object is also
     * passed to the superclass.
     */
    protected ConnectResult result;
    
	
    public ConnectTask(FTPTaskProcessor taskProcessor, ConnectResult result, 
            AsyncCallback.Connect callback) {
        super(taskProcessor, TaskType.CONNECT, result);
        this.result = result;
        this.callback = callback;
    }

    @Override
    public String toString() {
        return getId()+":"+getTaskType().getName()+ 
            "["+getContext().getRemoteHost()+":"+getContext().getRemotePort()+"]";
    }

    /**
     * Settings that must exist before the socket opens (host, port, proxy, SSH credentials in
     * subclasses) go in preConnectConfigure. Settings that need a live session go in
     * postConnectConfigure, so the steps cannot be reordered.
     */
    protected void connect(FTPClientInterface ftp)
    throws IOException, FTPException {
        
        // connect and configure client 
        preConnectConfigure(ftp, getContext());
        ftp.connect();
        login(ftp, getContext());
        postConnectConfigure(ftp, getContext());
        
    }
    
    
    /**
     * Perform login on FTP client.
     * @param ftp
     * @param context
     * @throws IOException
     * @throws FTPException
     */
    abstract protected void login(FTPClientInterface ftp, SecureConnectionContext context)
    	throws IOException, FTPException;
     
    
    /**
     * Configure an FTP client in preparation for connect()
     * @param ftpClient
     * @param context
     * @throws IOException
     * @throws FTPException
     */
    protected void preConnectConfigure(FTPClientInterface ftpClient, SecureConnectionContext context)
        throws IOException, FTPException {
        ftpClient.setRemoteHost(context.getRemoteHost());
        // A port of zero or below leaves the client's default port, for example the protocol's
        // standard port.
        if (context.getRemotePort() > 0) {
            ftpClient.setRemotePort(context.getRemotePort());
        }
        ftpClient.setTimeout(context.getTimeout());
        ftpClient.setNetworkBufferSize(context.getNetworkBufferSize());
        ftpClient.setDetectTransferMode(context.getDetectContentType());
        ftpClient.setFileLockingEnabled(context.getFileLockingEnabled());
        ftpClient.setControlEncoding(context.getControlEncoding());
        ((ProFTPClientInterface)ftpClient).setMaxTransferRate(context.getMaxTransferRate());
        copyProxySettings(context, ((ProFTPClientInterface)ftpClient).getProxySettings());
    }
    
    /**
     * The context's values are copied field by field into the client's own ProxySettings object,
     * rather than replacing that object.
     */
    private void copyProxySettings(SecureConnectionContext context, ProxySettings settings) {
    	settings.setProxyType(context.getProxySettings().getProxyType());
    	settings.setProxyAddress(context.getProxySettings().getProxyAddress());
    	settings.setProxyPort(context.getProxySettings().getProxyPort());
    	settings.setProxyUserName(context.getProxySettings().getProxyUserName());
    	settings.setProxyPassword(context.getProxySettings().getProxyPassword());
    	settings.setPublicProxyAddress(context.getProxySettings().getPublicProxyAddress());
    }
     
    /**
     * Configure an FTP client after connect()
     * @param ftpClient
     * @param context
     * @throws IOException
     * @throws FTPException
     */
    protected void postConnectConfigure(FTPClientInterface ftpClient, SecureConnectionContext context) 
    throws IOException, FTPException {
        ftpClient.setType(context.getContentType());
    }

    @Override
    public void setFailed(Throwable t) {
        // Besides recording the failure in the superclass, this hands the result to the callback
        // with the task context attached and clears the context afterwards. Exceptions from the
        // callback are passed to the processor's error listeners instead of propagating.
        super.setFailed(t);
        result.setLocalContext(getContext());
        if (callback != null) {
        	// swallow callback errors
        	try {
        		callback.onConnect(result);
        	}
        	catch (Throwable callbackError) {
                taskProcessor.notifyErrorListeners(result, callbackError);
        	}
        }         
        result.setLocalContext(null);
    }

    @Override
    public void run(FTPConnection conn) {
        
        setState(TaskState.RUNNING_STATE);
        
        FTPClientInterface client = conn.getClient();
        
        try {
            // connect
            connect(client);
            conn.setLastUsedTime(System.currentTimeMillis());
            
            // change to the initial remote directory, if one is set
            String initialRemoteDir = taskProcessor.getMasterContext().getInitialRemoteDirectory();
            if (initialRemoteDir != null) { 
                client.chdir(initialRemoteDir);
            }
            // pwd runs even when no initial directory is set, so the real starting directory is
            // always recorded after a successful connect.
            String remoteDir = client.pwd();
            conn.getContext().setRemoteDirectory(remoteDir);
            this.getContext().setRemoteDirectory(remoteDir);
            result.setCurrentDir(remoteDir);
            setState(TaskState.COMPLETED_SUCCESS_STATE);
            result.setSuccessful(true);
        }
        catch (Throwable e) {
            // Every Throwable from the connect and directory steps is caught, so the completion,
            // callback and endAsync steps below run on both paths.
            logger.error(toString()+" failed", e);
            result.setThrowable(e);
            setState(TaskState.COMPLETED_FAILURE_STATE);
        }
        
        result.notifyComplete();
        // The task context is attached to the result only while the callback runs, and is cleared
        // again after it.
        result.setLocalContext(getContext());
        
        if (callback != null) {
        	// swallow callback errors
        	try {
        		callback.onConnect(result);
        	}
        	catch (Throwable callbackError) {
                taskProcessor.notifyErrorListeners(result, callbackError);
        	}
        }        

        result.setLocalContext(null);
        
		try {
			// end the async call if it hasn't been ended yet
			if (!result.endAsyncCalled()) {
				result.endAsync();
			}
		}
		catch (Throwable taskError) {
            taskProcessor.notifyErrorListeners(result, taskError);
		}
           
        // The rethrow comes after the callback and endAsync. Only the message is carried over; for
        // example, a refused connection leaves the IOException on the result and raises a
        // TaskException with the same message.
        if (result.getThrowable() != null) {
            throw new TaskException(result.getThrowable().getMessage());
        }

    }
   
}
