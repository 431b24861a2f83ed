package com.enterprisedt.net.ftp.ssh;

import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.util.debug.Logger;

import java.io.IOException;

/**
 * Binary input stream - used use by client for TYPE_BINARY transfers. Basically
 * a proxy for the J2SSH input stream, plus transfer monitoring
 *  
 */
class BinaryInputStream extends AbstractSFTPInputStream
{
    /**
     * Logging object 
     */
    private static Logger logger = Logger.getLogger( "SFTPBinaryInputStream" );

    /**
     * Constructor: delegates to super and resumes if necessary
     * 
     * @param client        the client this belongs to 
     * @param remoteFilename   name of the remote file source
     * @param offset        offset
     * @throws IOException
     * @throws FTPException
     */
    public BinaryInputStream(SSHFTPClient client, String remoteFilename,
            long offset) throws IOException, FTPException
    {
        super(client, remoteFilename);
        // A positive offset asks the client to resume the download from that byte. Zero or less is
        // ignored.
        if(offset > 0) {
            this.client.resumeNextDownload(offset);
        }
    }
            
    /**
     * @see java.io.InputStream#read()
     */
    public int read() throws IOException
    {
        if(!started) {
            start();
        }
        
        int ret = 0;
        
        // End of stream returns -1 without touching the counters.
        if( (ret = in.read()) < 0) {            
            return -1;
        }
        
        // Both counters advance per byte delivered, and the monitor is checked after every single
        // byte.
        monitorCount++;
        pos++;
        
        checkMonitor();
        
        return ret;
    }

    /**
     * Override to do monitor callbacks
     */
    public int read(byte b[], int off, int len) throws IOException
    {
        if(!started) {
            start();
        }
        
        int br = in.read(b, off, len);            
        if (br < 0) {
            return br;
        }
        // A read of 0 bytes still reaches checkMonitor.
        monitorCount += br;
        pos += br;
        checkMonitor();
        
        return br;
    }
    
    /**
     * Skip on.
     */
    public long skip(long skip) throws IOException
    {
        logger.debug( "Skipping " + skip + " bytes" );  

        if(!started) {
            start();
        }
        
        // Skipped bytes are not added to pos or monitorCount, so progress reports leave them out.
        return in.skip(skip);
    }

    /**
     * Override mark(), instructs the J2SSH stream to store
     * up to readlimit bytes.
     * 
     * @param readlimit
     */
    public synchronized void mark(int readlimit)
    {
        // This does not call start(). Because reset() does not roll back pos, re-read bytes are
        // counted again.
        in.mark(readlimit);
        logger.debug("Mark set after reading " + pos + " bytes");
    }
    
    /**
     * Override reset(), delegates to the J2SSH stream
     * 
     * @throws IOException
     */
    public synchronized void reset() throws IOException
    {
        in.reset();
    }

    /**
     * Delegate to J2SSH 
     * 
     */
    public boolean markSupported()
    {
        return in.markSupported();
    }
}
