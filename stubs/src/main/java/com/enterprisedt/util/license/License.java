// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.util.license.License (not available from any registry); only the members this project's files use.
package com.enterprisedt.util.license;

/** Where callers register their licence owner and key; the stand-in keeps nothing, as it accepts no key. */
public class License
{
    public static void setLicenseDetails(String owner, String key)
    {
    }
}
