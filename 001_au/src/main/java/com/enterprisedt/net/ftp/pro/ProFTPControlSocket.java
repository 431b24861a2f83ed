package com.enterprisedt.net.ftp.pro;

import com.enterprisedt.net.ftp.FTPControlSocket;
import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.FTPMessageListener;
import com.enterprisedt.net.ftp.FTPReply;
import com.enterprisedt.net.ftp.internal.FTPDataSocket;
import com.enterprisedt.util.debug.Logger;
import com.enterprisedt.util.proxy.ProxyServerSocket;
import com.enterprisedt.util.proxy.ProxySettings;
import com.enterprisedt.util.proxy.ProxyType;
import com.enterprisedt.util.proxy.StreamSocket;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

/**
 * Socket class for sending/receiving control messages. This class
 * creates data sockets that use the proxy settings.
 */
public class ProFTPControlSocket extends FTPControlSocket
{
	private static Logger LOG = Logger.getLogger("ProFTPControlSocket");
	
	private ProxySettings proxySettings;
	
    /**
     * Construct a control socket from the given socket to the ftp server.
     * 
     * @param proxySettings proxy settings for data connections
     * @param remoteAddr Address of remote host
     * @param sock socket for communicating with server
     * @param soTimeout timeout value in milliseconds
     * @param encoding character encoding to use for communicating (e.g. FTPConnection.UTF_8)
     * @param messageListener
     * @throws IOException 
     * @throws FTPException 
     */

    ProFTPControlSocket(ProxySettings proxySettings, 
                        InetAddress remoteAddr, 
                        StreamSocket sock, 
                        int soTimeout, 
                        String encoding,
                        FTPMessageListener messageListener)
    throws IOException, FTPException
	{
        // Proxy settings are stored after the superclass constructor returns, so they are not
        // available during it.
        super(remoteAddr, sock, soTimeout, encoding, messageListener);
        this.proxySettings = proxySettings;
	}
    
    @Override
    protected boolean usingProxy()
    {
      // A null proxy setting is treated the same as NO_PROXY.
      return proxySettings != null && 
        !proxySettings.getProxyType().equals(ProxyType.NO_PROXY);
    }
    
    /**
     * Sends a PORT (or EPRT) command to the server to indicate the
     * port on which to listen.
     *
     * @param remoteAddr remote address
     * @param remotePt remote port
     * @throws IOException
     * @throws FTPException
     */
   @Override
   protected void setDataPort(InetAddress remoteAddr, int remotePt)
           throws java.io.IOException, FTPException
   
   {
       // Plain PORT is kept for IPv4 control connections. EPRT protocol 2 is only used when the
       // control connection is IPv6.
       if (!isIPV6(controlSock.getInetAddress()))
       {
           super.setDataPort(remoteAddr, remotePt);
       }
       else
       {
           String addrStr = remoteAddr.getHostAddress();
           // EPRT with protocol 2 needs an IPv6 address, so an IPv4 address is written in "::"
           // prefixed form.
           if (!isIPV6(remoteAddr))
               addrStr = "::"+addrStr;

           if (forcedActiveIP != null)
           {
               LOG.info("Forcing use of fixed IP for EPRT command");
               // The forced IP replaces the computed address entirely, including the "::" prefix.
               addrStr = forcedActiveIP;
           }
           
           // The resulting command has the form "EPRT |2|<address>|<port>|".
           String eprtCommand = new StringBuffer("EPRT |2|")
           .append(addrStr)
           .append("|")
           .append(remotePt)
           .append("|")
           .toString();

           FTPReply reply =  sendCommand(eprtCommand);
           
           // expect 200 response
           validateReply(reply, "200");
       }
   }

   /**
    * Send a EPSV command to the server.  This indicates that we want
    * the server to listen for a passive connection.  The reply contains
    * the port that the server will listen on.  This will only be used
    * if the remote server is IPV6.
    * 
    * @return FTPDataSocket
    * @throws IOException
    * @throws FTPException
    */
   @Override
   protected FTPDataSocket createDataSocketPASV()
           throws IOException, FTPException
   {
       // EPSV is only used for IPv6 control connections; IPv4 uses the inherited PASV handling.
       if (!isIPV6(controlSock.getInetAddress()))
       {
           return super.createDataSocketPASV();
       }
       else
       {       
           int port;
           FTPReply reply = sendCommand("EPSV");
           validateReply(reply, "229");
           
           // Parse the port number from the reply
           final String ret = reply.getReplyText();
           int pos1 = ret.indexOf("(|||");
           int pos2 = ret.indexOf("|)");
           // The port sits between "(|||" and "|)". For example, "Entering Extended Passive Mode
           // (|||6446|)" gives 6446.
           port = Integer.parseInt(ret.substring(pos1 + "(|||".length(), pos2).trim());
           
           // The EPSV reply carries no address, so the data connection goes to the control
           // connection's remote address.
           String passiveHostname = remoteAddr.getHostAddress();
           LOG.debug("Creating new passive socket at ("+ passiveHostname+ ":"+port+")");
              
           return newPassiveDataSocket(passiveHostname, port);
       }
   }   


    /**
     * Create a new passive data connection 
     * 
     * @param remoteHost
     * @param port
     * @return new passive data socket
     * @throws IOException
     */
    @Override
    protected FTPDataSocket newPassiveDataSocket(String remoteHost, int port)
            throws IOException {
    	// Passive data sockets inherit the control socket's timeout and proxy settings.
    	return new ProFTPPassiveDataSocket(remoteHost, port, 
                                       controlSock.getSoTimeout(), 
                                       proxySettings);
    }
    
    @Override
    protected FTPDataSocket newActiveDataSocket(int port)
            throws IOException            
    {
        // An HTTP proxy can only make outbound connections and cannot relay the server's inbound
        // data connection, so active mode is refused.
        if (proxySettings.getProxyType().equals(ProxyType.HTTP))
            throw new IOException("Cannot use active mode with HTTP proxies");
        
        // create the socket
        ProxyServerSocket sock = new ProxyServerSocket(proxySettings);
        
        // local address to bind to
        InetAddress localAddr = null;
        
        if (proxySettings.getProxyType().equals(ProxyType.NO_PROXY))
        { 
            LOG.debug("newActiveDataSocket: localAddress=" 
                + controlSock.getLocalAddress().toString());
            
            // set the address for the socket - if we are listening on all interfaces
            // this will be the ANY address     
            if(listenOnAllInterfaces)
            {
                Socket s = new Socket();
                // An unbound, unconnected Socket reports the wildcard address, which lets the
                // listener accept on every interface.
                localAddr = s.getLocalAddress();
            }
            else
            {
                localAddr = controlSock.getLocalAddress(); 
            }
            
            sock.setLocalAddress(controlSock.getLocalAddress());
        }
        else // using a proxy. Advertise address we are connecting to
        {
            // Through a proxy, the proxy does the listening, so the address bound to is the server
            // being connected to.
            localAddr = remoteAddr; 
        }
        
        // set the connect timeout
        sock.setSoTimeout(controlSock.getSoTimeout());
        
        // bind to the configured interface
        sock.bind(port, localAddr);     
        
        // Logged after binding, so a bind failure leaves no record of this setting.
        LOG.debug("ListenOnAllInterfaces="+listenOnAllInterfaces);
        
        // wrap the socket in the FTPDataSocket wrapper
        return new ProFTPActiveDataSocket(sock);      
    }    
}
