/*
 * A checked exception that can carry a log identifier, a debug level and a stack trace as plain
 * strings alongside its message. These are set either through the four-argument constructor or
 * through the setters.
 */
package au.com.dranedex.Util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApplicationException extends Exception
{
    private static Logger logger = LoggerFactory.getLogger(ApplicationException.class);
    private String logID;
    private String debugLevel;
    /**
     * Held as a String and returned by getExceptionStackTrace; it is separate from the trace that
     * Throwable records itself.
     */
    private String stackTrace;

    /**
     * Leaves logID, debugLevel and stackTrace null.
     */
    public ApplicationException(String m)
    {
        super(m);
    }
    
    public ApplicationException(String logID, String msg, String debugLevel, String stackTrace)
    {
        super(msg);
        this.logID = logID;
        this.debugLevel = debugLevel;
        this.stackTrace = stackTrace;
    }

    public void setLogID(String logID)
    {
        this.logID = logID;
    }
    
    public String getLogID()
    {
        return this.logID;
    }
    
    public void setDebugLevel(String debugLevel)
    {
        this.debugLevel = debugLevel;
    }
    
    public String getDebugLevel()
    {
        return this.debugLevel;
    }
    
    public void setExceptionStackTrace(String stackTrace)
    {
        this.stackTrace = stackTrace;
    }
    
    public String getExceptionStackTrace()
    {
        return this.stackTrace;
    }
}
