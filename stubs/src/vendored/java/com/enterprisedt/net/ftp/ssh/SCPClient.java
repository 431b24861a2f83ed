// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.ssh.SCPClient (not available from any registry); only the members this project's files use.
// Compiled with 001_au (stubs/src/vendored is one of its source folders) because it names SSHFTPValidator, one of the vendored files.
package com.enterprisedt.net.ftp.ssh;

import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.j2ssh.SshClient;
import com.enterprisedt.util.license.EDTProduct;
import com.enterprisedt.util.license.LicensePropertiesFactory;
import com.enterprisedt.util.proxy.ProxySettings;

import java.io.IOException;
import java.io.InputStream;

/** SSH connection, settings and authentication of a client; the base of SSHFTPClient. Licensed. */
public class SCPClient
{
    protected SshClient ssh = new SshClient();
    protected int uploadCount;
    protected int downloadCount;
    protected int deleteCount;

    /**
     * Creates the client after checking the licence.
     * @throws IllegalStateException as the licence stand-in refuses every licence
     */
    public SCPClient()
    {
        LicensePropertiesFactory.createLicenseProperties().checkLicence(new EDTProduct[] { EDTProduct.EDTFTPJ_PRO, EDTProduct.INTEGRAL_FTP });
    }

    protected void checkConnection(boolean shouldBeConnected) throws FTPException { }
    protected void connectSSH() throws IOException, FTPException { }

    public String getId() { return null; }
    public void setId(String id) { }
    public String getRemoteHost() { return null; }
    public void setRemoteHost(String remoteHost) throws FTPException { }
    public int getRemotePort() { return 0; }
    public void setRemotePort(int remotePort) throws FTPException { }
    public void setNetworkBufferSize(int size) { }
    public ProxySettings getProxySettings() { return null; }
    public SSHFTPValidator getValidator() { return null; }
    public void setValidator(SSHFTPValidator validator) { }
    public Object getConnectionProperties() { return null; }
    public void setConnectionProperties(Object properties) throws FTPException { }
    public void disableAllAlgorithms(int algorithmType) throws FTPException { }
    public void setAlgorithmEnabled(SSHFTPAlgorithm algorithm, boolean enable) throws FTPException { }
    public void setAuthentication(String user, String password) throws FTPException { }
    public void setAuthentication(String user, SSHAuthPrompt[] prompts) throws FTPException { }
    public void setAuthentication(String privateKeyFile, String user, String passphrase) throws IOException, FTPException { }
    public void setAuthentication(InputStream privateKey, String user, String passphrase) throws IOException, FTPException { }
    public void setAuthentication(String privateKeyFile, String user, String passphrase, String password) throws IOException, FTPException { }

    public int getDeleteCount() { return deleteCount; }
    public void resetDeleteCount() { deleteCount = 0; }
    public int getDownloadCount() { return downloadCount; }
    public void resetDownloadCount() { downloadCount = 0; }
    public int getUploadCount() { return uploadCount; }
    public void resetUploadCount() { uploadCount = 0; }
    public String executeCommand(String command) throws IOException, FTPException { return null; }
    public String system() throws IOException, FTPException { return null; }
}
