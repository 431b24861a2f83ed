// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.FTPFileParser (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.ftp;

import java.text.ParseException;
import java.util.Locale;

/** Parses the lines of one server's directory listing format. */
public abstract class FTPFileParser
{
    protected boolean ignoreDateParseErrors = false;

    public abstract void setLocale(Locale locale);
    public abstract boolean isValidFormat(String[] listing);
    public abstract FTPFile parse(String line) throws ParseException;

    /** @return the whitespace-separated fields of a listing line */
    protected String[] split(String line) { return new String[0]; }
}
