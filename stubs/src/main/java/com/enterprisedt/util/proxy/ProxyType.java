// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.util.proxy.ProxyType (not available from any registry); only the members this project's files use.
package com.enterprisedt.util.proxy;

/** Kind of proxy a connection goes through. */
public class ProxyType
{
    public static final ProxyType NO_PROXY = new ProxyType();
    public static final ProxyType HTTP = new ProxyType();
}
