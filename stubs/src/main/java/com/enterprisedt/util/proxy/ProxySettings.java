// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.util.proxy.ProxySettings (not available from any registry); only the members this project's files use.
package com.enterprisedt.util.proxy;

/** Proxy server settings of a connection. */
public class ProxySettings
{
    private ProxyType proxyType = ProxyType.NO_PROXY;
    private String proxyAddress;
    private int proxyPort;
    private String proxyUserName;
    private String proxyPassword;
    private String publicProxyAddress;

    public ProxyType getProxyType() { return proxyType; }
    public void setProxyType(ProxyType proxyType) { this.proxyType = proxyType; }
    public String getProxyAddress() { return proxyAddress; }
    public void setProxyAddress(String proxyAddress) { this.proxyAddress = proxyAddress; }
    public int getProxyPort() { return proxyPort; }
    public void setProxyPort(int proxyPort) { this.proxyPort = proxyPort; }
    public String getProxyUserName() { return proxyUserName; }
    public void setProxyUserName(String proxyUserName) { this.proxyUserName = proxyUserName; }
    public String getProxyPassword() { return proxyPassword; }
    public void setProxyPassword(String proxyPassword) { this.proxyPassword = proxyPassword; }
    public String getPublicProxyAddress() { return publicProxyAddress; }
    public void setPublicProxyAddress(String publicProxyAddress) { this.publicProxyAddress = publicProxyAddress; }
}
