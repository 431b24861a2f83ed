// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.util.license.EDTProduct (not available from any registry); only the members this project's files use.
package com.enterprisedt.util.license;

/** A product a licence may cover. */
public class EDTProduct
{
    public static final EDTProduct EDTFTPJ_PRO = new EDTProduct("edtFTPj/PRO");
    public static final EDTProduct INTEGRAL_FTP = new EDTProduct("IntegralFTP");
    public static final EDTProduct UNI_FTP = new EDTProduct("UniFTP");

    private final String name;

    private EDTProduct(String name)
    {
        this.name = name;
    }

    @Override
    public String toString()
    {
        return name;
    }
}
