// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.DateParseException (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.ftp;

import java.text.ParseException;

/** A date in a directory listing could not be parsed. */
public class DateParseException extends ParseException
{
    public DateParseException(String message)
    {
        super(message, 0);
    }
}
