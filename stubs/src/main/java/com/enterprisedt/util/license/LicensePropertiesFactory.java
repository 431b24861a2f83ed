// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.util.license.LicensePropertiesFactory (not available from any registry); only the members this project's files use.
package com.enterprisedt.util.license;

/** Makes the licence properties the licensed classes check. */
public class LicensePropertiesFactory
{
    public static LicensePropertiesBase createLicenseProperties()
    {
        return new LicensePropertiesBase();
    }
}
