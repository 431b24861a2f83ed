// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.ssl.SSLFTPClient (not available from any registry); only the members this project's files use.
// Compiled with 001_au (stubs/src/vendored is one of its source folders) because it extends ProFTPClient, one of the vendored files.
package com.enterprisedt.net.ftp.ssl;

import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.pro.ProFTPClient;

import java.io.IOException;

/** FTPS client (explicit or implicit FTP over TLS); licensed through ProFTPClient's constructor. */
public class SSLFTPClient extends ProFTPClient
{
    public void setImplicitFTPS(boolean implicitFTPS) throws FTPException { }
    public void setValidateServer(boolean validateServer) throws FTPException { }
    public void setCustomValidator(SSLFTPStandardValidator validator) { }
    public SSLFTPCertificateStore getRootCertificateStore() { return null; }
    public void loadClientCertificate(String certificateFile, String passphrase) throws IOException, FTPException { }
    public void setConfigFlags(int configFlags) throws FTPException { }
    public void setMaxSSLVersion(int maxSSLVersion) throws FTPException { }
    public void auth(String securityMechanism) throws IOException, FTPException { }
    public void auth(char protectionLevel) throws IOException, FTPException { }
    public void pbsz(int bufferSize) throws IOException, FTPException { }
    public void prot(char protectionLevel) throws IOException, FTPException { }
    public void ccc() throws IOException, FTPException { }
}
