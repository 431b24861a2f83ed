// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.util.debug.Logger (not available from any registry); only the members this project's files use.
package com.enterprisedt.util.debug;

/** The library's own logger; the stand-in logs nothing. */
public class Logger
{
    private static final Logger INSTANCE = new Logger();

    public static Logger getLogger(String name)
    {
        return INSTANCE;
    }

    public static Logger getLogger(Class<?> cls)
    {
        return INSTANCE;
    }

    public static void setLevel(Level level)
    {
    }

    public static void addAppender(FileAppender appender)
    {
    }

    public static void clearAppenders()
    {
    }

    public boolean isDebugEnabled()
    {
        return false;
    }

    public void debug(String msg)
    {
    }

    public void debug(String msg, Throwable t)
    {
    }

    public void info(String msg)
    {
    }

    public void warn(String msg)
    {
    }

    public void warn(String msg, Throwable t)
    {
    }

    public void error(String msg)
    {
    }

    public void error(String msg, Throwable t)
    {
    }
}
