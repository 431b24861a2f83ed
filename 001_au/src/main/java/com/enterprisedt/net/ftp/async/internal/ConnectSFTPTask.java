/*
 * Sets up an SFTP client for the connect sequence that ConnectTask drives. All SSH settings and
 * credentials are pushed onto the client in preConnectConfigure, before the connection opens, so
 * login has nothing left to do. The order is: connection properties from the template SSH client
 * held in the context, then the base settings from ConnectTask, then the SFTP-specific settings,
 * algorithms, host validator and credentials. After connecting, the base transfer type is applied
 * and the umask from the context is set.
 */
package com.enterprisedt.net.ftp.async.internal;

import com.enterprisedt.net.ftp.FTPClientInterface;
import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.async.AsyncCallback;
import com.enterprisedt.net.ftp.async.ConnectResult;
import com.enterprisedt.net.ftp.ssh.SSHAuthenticationType;
import com.enterprisedt.net.ftp.ssh.SSHFTPAlgorithm;
import com.enterprisedt.net.ftp.ssh.SSHFTPClient;
import com.enterprisedt.util.debug.Logger;

import java.io.IOException;

/**
 * Connect task for SFTP clients.
 * 
 */
public class ConnectSFTPTask extends ConnectTask {
	
	private static Logger logger = Logger.getLogger("ConnectSFTPTask");
	
	public ConnectSFTPTask(FTPTaskProcessor taskProcessor, ConnectResult result, 
	        AsyncCallback.Connect callback) {
			
		super(taskProcessor, result, callback);
	}
	
	@Override
    protected void login(FTPClientInterface ftp, SecureConnectionContext context) 
        throws IOException, FTPException {
        // authentication is configured in preConnectConfigure
    }
     
    @Override
    protected void preConnectConfigure(FTPClientInterface ftp, SecureConnectionContext context) 
        throws IOException, FTPException {
        
        // The cast requires the connection's client to be an SSHFTPClient. Any other client fails
        // here with a ClassCastException, which ConnectTask.run catches and records on the result
        // as the task's failure.
        SSHFTPClient sshClient = (SSHFTPClient)ftp;
        // Copied first, so the base settings from the superclass call and the SFTP settings below
        // are applied after these properties.
        sshClient.setConnectionProperties(
            context.getSSHFTPClient().getConnectionProperties());
        super.preConnectConfigure(ftp, context);
		sshClient.setTransferBufferSize(context.getTransferBufferSize()); 
        sshClient.setMonitorInterval(context.getTransferNotifyInterval());
        sshClient.setCheckDirReadableForChDir(context.checkDirReadableForChDir());
        sshClient.setMaxPacketSize(context.getMaxPacketSize());
        if (context.isParallelWriteMode()) {
            sshClient.setParallelMode(true);
        }
        else {
            sshClient.setParallelMode(false);
        }
        
        // Flags are OR-ed together from the context's switches. For example, with chmod-after-put
        // and wait-for-channel-close disabled, flags becomes DISABLE_CHMOD_AFTER_PUT |
        // DISABLE_WAIT_FOR_CHANNEL_CLOSE.
        int flags = 0;
        if (context.isDisableChModAfterPut()) {
            flags |= SSHFTPClient.ConfigFlags.DISABLE_CHMOD_AFTER_PUT;
        }
        if (context.isDisableChModAfterCreateDir()) {
            flags |= SSHFTPClient.ConfigFlags.DISABLE_CHMOD_AFTER_CREATE_DIR;
        }
        if (context.isDisableWaitForChannelClose()) {
            flags |= SSHFTPClient.ConfigFlags.DISABLE_WAIT_FOR_CHANNEL_CLOSE;
        }
        // When no switch is set, setConfigFlags is not called at all, so whatever flags the client
        // already holds stay as they are.
        if (flags != 0) {
            sshClient.setConfigFlags(flags);
        }
        String remoteEOL = context.getRemoteEOL();
        // A null EOL leaves the client's own setting in place.
        if (remoteEOL != null) {
            sshClient.setRemoteEOL(remoteEOL);
        }
        
        if (context.isCompressionPreferred()) {
            // 1 selects the compression algorithms
            sshClient.disableAllAlgorithms(1);
            // Only one zlib variant is enabled, either delayed or immediate. COMPRESSION_NONE is
            // enabled alongside it, so a server that declines compression can still be matched.
            // When compression is not preferred, the algorithm set is left untouched.
            if (context.isCompressionDelayed()) {
                sshClient.setAlgorithmEnabled(SSHFTPAlgorithm.COMPRESSION_ZLIB_DELAYED, true);
            }
            else {
                sshClient.setAlgorithmEnabled(SSHFTPAlgorithm.COMPRESSION_ZLIB, true);
            }
            sshClient.setAlgorithmEnabled(SSHFTPAlgorithm.COMPRESSION_NONE, true);
        }
        
        sshClient.setValidator(context.getSSHServerValidator());
        // Host validation is switched on or off on the validator read back from the client, right
        // after the context's validator is installed.
        sshClient.getValidator().setHostValidationEnabled(context.isServerValidationEnabled());
        // The credentials are chosen by authentication type. A type that matches none of the four
        // branches sets no authentication here, and a null type throws a NullPointerException from
        // equals.
        if (context.getSSHAuthenticationType().equals(SSHAuthenticationType.PASSWORD)) {
            sshClient.setAuthentication(context.getUserName(), context.getPassword());
        }
        else if (context.getSSHAuthenticationType().equals(SSHAuthenticationType.PUBLIC_KEY)) {
            // A key file takes precedence over a key stream when both are set. Having neither
            // fails the connect with an FTPException before any network activity.
            if (context.getPrivateKeyFile() != null) {
                sshClient.setAuthentication(context.getPrivateKeyFile(), context.getUserName(),
                    context.getPrivateKeyFilePassphrase());
            }
            else if (context.getPrivateKeyInputStream() != null) {
                sshClient.setAuthentication(context.getPrivateKeyInputStream(), context.getUserName(),
                    context.getPrivateKeyFilePassphrase());
            }
            else {
                throw new FTPException("Authentication is set to 'public key', but no private key " +
                    "has been provided.");
            }
        }
        else if (context.getSSHAuthenticationType().equals(SSHAuthenticationType.PUBLIC_KEY_AND_PASSWORD)) {
            // This branch passes the key file together with both the passphrase and the password;
            // the key stream is not consulted here.
            sshClient.setAuthentication(context.getPrivateKeyFile(), context.getUserName(),
                context.getPrivateKeyFilePassphrase(), context.getPassword());
        }
        else if (context.getSSHAuthenticationType().equals(SSHAuthenticationType.KEYBOARD_INTERACTIVE)) {
            // The prompts from the context supply the answers for keyboard-interactive
            // authentication.
            sshClient.setAuthentication(context.getUserName(), context.getSSHAuthPrompts());
        }
    } 
    
    @Override
    protected void postConnectConfigure(FTPClientInterface ftp, SecureConnectionContext context) 
        throws IOException, FTPException {
        SSHFTPClient client = (SSHFTPClient)ftp;
        // The base step sets the transfer type; the umask is applied afterwards, once the session
        // is open.
        super.postConnectConfigure(client, context);
        client.setUmask(context.getUmask());            
    }
  
}
