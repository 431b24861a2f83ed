// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.util.license.LicensePropertiesBase (not available from any registry); only the members this project's files use.
package com.enterprisedt.util.license;

import java.util.Arrays;

/** Licence properties; the stand-in holds no licence, so every check is refused. */
public class LicensePropertiesBase
{
    /**
     * Checks that a licence covers one of the given products.
     * @throws IllegalStateException always: the stand-in accepts no licence key
     */
    public void checkLicence(EDTProduct[] products)
    {
        throw new IllegalStateException("Licence refused: no EnterpriseDT licence for " + Arrays.toString(products)
            + " can be accepted (the licence stand-in accepts no key)");
    }

    public String getExpiryDateStr()
    {
        return null;
    }

    public boolean isTrial()
    {
        return false;
    }

    public EDTProduct getProduct()
    {
        return null;
    }
}
