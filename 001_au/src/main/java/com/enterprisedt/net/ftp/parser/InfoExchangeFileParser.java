/*
 * Parses directory listings identified by a header line that starts with "Filename" and contains
 * "(MSGKEY)". isValidFormat inspects only the first listing line. parse skips the header and any
 * line with fewer than seven tokens. Otherwise it reads the name, owner, size and a two-token
 * timestamp, using the formatter that setLocale rebuilds. It never marks an entry as a directory.
 */
package com.enterprisedt.net.ftp.parser;

import com.enterprisedt.net.ftp.DateParseException;
import com.enterprisedt.net.ftp.FTPFile;
import com.enterprisedt.net.ftp.FTPFileParser;
import com.enterprisedt.util.debug.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class InfoExchangeFileParser extends FTPFileParser
{

    private static Logger LOG
        = Logger.getLogger("InfoExchangeFileParser");    
    private SimpleDateFormat dateFormat; 

    public InfoExchangeFileParser()
    {
        setLocale(Locale.getDefault());
    }
    
    @Override
    public void setLocale(Locale locale) 
    {
        this.dateFormat = new SimpleDateFormat("yyMMdd HHmmss", locale); 
    }
    
    @Override
    public boolean isValidFormat(String[] listing)
    {
        // An empty listing array throws ArrayIndexOutOfBoundsException here.
        return isHeaderLine(listing[0]);
    }

    private boolean isHeaderLine(String line)
    {
        if (line.trim().startsWith("Filename") && line.indexOf("(MSGKEY)") > 0)
            return true;
        return false;
    }
    
    @Override
    public FTPFile parse(String line) throws ParseException
    {
        String tokens[] = split(line);
        if (tokens.length < 7)
            return null;
        
        if (isHeaderLine(line))
            return null;
        
        String name = tokens[0];
        String owner = tokens[1];
        // A non-numeric fifth token throws NumberFormatException, which the catch below does not
        // handle.
        long size = Long.parseLong(tokens[4]);
        boolean dir = false;
        Date date = null;

        try
        {
            // Tokens 5 and 6 are joined with a space so they match the single "yyMMdd HHmmss"
            // pattern.
            date = dateFormat.parse(tokens[5] + " " + tokens[6]);
        }
        catch (ParseException e)
        {
            // When date errors are ignored, the entry is still returned with a null date.
            if (!ignoreDateParseErrors)
                throw new DateParseException(e.getMessage());
        }

        FTPFile file = new FTPFile(line, name, size, dir, date);
        file.setOwner(owner);
        
        return file;
    }    
}
