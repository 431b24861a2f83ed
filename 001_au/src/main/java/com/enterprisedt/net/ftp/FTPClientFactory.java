package com.enterprisedt.net.ftp;

import com.enterprisedt.net.ftp.pro.ProFTPClient;
import com.enterprisedt.net.ftp.pro.ProFTPClientInterface;
import com.enterprisedt.net.ftp.ssh.SSHFTPClient;
import com.enterprisedt.net.ftp.ssl.SSLFTPClient;

/**
 * Factory class to create instances of secure FTP clients
 */
public class FTPClientFactory
{
    /**
     * Create a client, which will validate the remote host
     * IP/certificate.
     *
     * @param protocol      e.g. FTP etc.
     * @return ProFTPClientInterface interface
     * @throws FTPException
     */
    public static ProFTPClientInterface createClient(
       Protocol protocol) throws FTPException
    {
        // Validation is on by default. Only the two-argument form can turn it off.
        return createClient(protocol, true);
    }

    /**
     * Create a client, with option to disable
     * host IP/certificate validation.
     *
     * @param protocol          e.g. FTP etc.
     * @param serverValidation  should the remote host be validated?
     * @return ProFTPClientInterface interface
     * @throws FTPException
     */
    public static ProFTPClientInterface createClient(
       Protocol protocol, boolean serverValidation) throws FTPException
    {
        ProFTPClientInterface clnt;

        // protocol.equals is called on the argument, so a null protocol throws
        // NullPointerException before any client is built.
        if (protocol.equals(Protocol.FTP))
        {
            // Plain FTP has nothing to validate here, so serverValidation is ignored for this
            // branch.
            clnt = new ProFTPClient();
        }
        else if (protocol.equals(Protocol.SFTP))
        {
            clnt = new SSHFTPClient();
            if (!serverValidation)
                ((SSHFTPClient)clnt).getValidator().setHostValidationEnabled(false);
        }
        else if(protocol.equals(Protocol.FTPS_EXPLICIT))
        {
            clnt = new SSLFTPClient();
            if (!serverValidation)
                ((SSLFTPClient)clnt).setValidateServer(false);
        }
        else if(protocol.equals(Protocol.FTPS_IMPLICIT))
        {
            // Implicit FTPS uses the same SSLFTPClient with setImplicitFTPS(true). The typed local
            // avoids casting clnt for both setters.
            SSLFTPClient tmp = new SSLFTPClient();
            tmp.setImplicitFTPS(true);
            if (!serverValidation)
                tmp.setValidateServer(false);
            clnt = tmp;
        }
        else
        {
            // Any protocol not matched above is rejected here, so no null client is ever returned.
            throw new FTPException(
                    "Unknown protocol: " + protocol.toString());
        }
        return clnt;
    }
}
