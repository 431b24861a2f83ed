package com.enterprisedt.net.ftp.pro;

import com.enterprisedt.net.ftp.BandwidthThrottler;
import com.enterprisedt.net.ftp.FTPClient;
import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.FTPTransferType;
import com.enterprisedt.net.ftp.RecursiveOperations;
import com.enterprisedt.net.ftp.VersionDetails;
import com.enterprisedt.net.ftp.WildcardFilter;
import com.enterprisedt.util.CRC32;
import com.enterprisedt.util.compression.jzlib.ZInputStream;
import com.enterprisedt.util.compression.jzlib.ZOutputStream;
import com.enterprisedt.util.debug.Logger;
import com.enterprisedt.util.license.EDTProduct;
import com.enterprisedt.util.license.LicensePropertiesBase;
import com.enterprisedt.util.license.LicensePropertiesFactory;
import com.enterprisedt.util.proxy.ProxySettings;
import com.enterprisedt.util.proxy.StreamSocket;
import com.enterprisedt.util.proxy.StreamSocketFactory;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;

/**
 * Specialised class of FTPClient that has additional functionality to support
 * compression and integrity checking.  These additional features are only
 * available if the server lets you use them.
 */
public class ProFTPClient 
    extends FTPClient 
    implements ProFTPClientInterface
{
    /** logging */
    private static Logger LOG = Logger.getLogger("ProFTPClient");

    /**
     * CVS revision string
     */
    public static final String cvsId = "@(#)$Id: ProFTPClient.java,v 1.20 2012/11/15 06:12:00 devuser Exp $";

    /** products we accept */
    private final EDTProduct[] licenseProducts = {
            EDTProduct.EDTFTPJ_PRO, 
            EDTProduct.INTEGRAL_FTP,
    };

    /** handles property retrievel from license file */
    private LicensePropertiesBase licenseProperties;

    /** Recursive file operations */
    private RecursiveOperations recursiveOperations
            = new RecursiveOperations();

    /** are we using mode Z? */
    private boolean modeZEnabled = false;
    
    /** is CRC checking supported? */
    private boolean crcCheckSupported = true;
    
    /** is integrity checking is enabled? */
    private boolean integrityCheckEnabled = false;
    
    /** settings for proxy servers */
    protected ProxySettings proxySettings = new ProxySettings();

    /**
     * Create a ProFTP client with support for proxies
     */
    public ProFTPClient()
    {
        // check license
        licenseProperties = LicensePropertiesFactory.createLicenseProperties();
        // Runs before anything else in the client is usable, so a failed licence check stops
        // construction.
        licenseProperties.checkLicence(licenseProducts);

        LOG.debug(VersionDetails.report(this));
    }

    @Override
    public ProxySettings getProxySettings() {
        return proxySettings;
    }

    /**
     * Connect to the host
     *
     * @throws IOException
     * @throws FTPException
     */
    @Override
    public void connect()
            throws IOException, FTPException
    {
        // A new server may support XCRC even if the previous one did not, so the fallback flag is
        // reset on every connect.
        checkConnection(false);

        // we're just connected so assume CRC checking is supported
        this.crcCheckSupported = true;
        
        // connect to the server
        LOG.debug("Connecting to " + remoteHost + ":"+controlPort);
        StreamSocket sock = StreamSocketFactory.
                getConnectedSocket(remoteHost, controlPort, timeout, proxySettings);
        // The control socket gets the proxy settings so that data connections it creates also go
        // through the proxy.
        initialize(new ProFTPControlSocket(proxySettings, 
                                    sock.getInetAddress(),
                                    sock, 
                                    timeout, 
                                    controlEncoding, 
                                    messageListener));
    }

    /**
     * Enable mode Z (compression). If mode z has been enabled, data
     * sent using get, get(byte[]), put, append, put(byte[]) will
     * be compressed.
     * <p>
     * On success the feature flag is set to the appropriate value.
     * On failure there is no affect on the flag. 
     *
     * @throws FTPException
     * @throws IOException
     * @see #isModeZCompressionEnabled()
     */
    public void enableModeZCompression() throws IOException, FTPException
    {
        checkConnection(true);

        // send command before we change flag
        lastReply = control.sendCommand("MODE Z");

        // validate the reply
        String[] validReplies = { "200" };
        // The flag is set only if validation returns normally. A rejected MODE Z leaves it
        // unchanged, so data is never compressed without server agreement.
        lastValidReply = control.validateReply(lastReply, validReplies);
        modeZEnabled = true;
    }
    
    /**
     * Get the CRC value for a file on the local
     * system. 
     *
     * @param localFile path to local file
     * @return CRC of file
     * @throws IOException
     */
    public int getLocalCRC(String localFile) throws IOException
    {
        // calculate CRC of local file
        CRC32 crcCalc = new CRC32();
        // The result is compared against the server's XCRC reply after it is formatted by
        // Integer.toHexString.
        int localCRC = crcCalc.calculateCRC(localFile);
        return localCRC;
    }

    /**
     * Get the CRC value for a byte array which has been
     * uploaded as a file.
     *
     * @param localFile byte array
     * @return CRC of array
     * @throws IOException
     */
    public int getLocalCRC(byte[] localFile) throws IOException
    {
        // calculate CRC of local file
        CRC32 crcCalc = new CRC32();
        int localCRC = crcCalc.calculateCRC(localFile);
        return localCRC;
    }

    /**
     * Set whether the integrity of the transfer should
     * be checked after every file transfer
     *
     * @param check set 
     */
    public void setTransferIntegrityCheck(boolean check)
    {
        // Takes effect on the next completed transfer; see postTransferChecks.
        this.integrityCheckEnabled = check;
        LOG.debug("Setting integrity check to " + check);
    }

    /**
     * Is the integrity of the transfer checked after every file transfer?
     *
     * @return set 
     */
    public boolean isTransferIntegrityCheck()
    {
        return integrityCheckEnabled;
    }
    
    /**
     * Get the CRC value for a file on the remote
     * server. This requires that the server supports XCRC.
     *
     * @param remoteFile remote file whose CRC value
     *  we want
     * @return remote CRC for file
     * @throws FTPException if server does not accept XCRC for file
     * @throws IOException
     */
    public String getRemoteCRC(String remoteFile)
    throws FTPException, IOException
    {
        // ask server for the CRC
        lastReply = control.sendCommand("XCRC "+remoteFile);        

        // validate the reply
        String[] validReplies = { "250" };
        // Any reply other than 250 makes validateReply fail. postTransferChecks treats that as
        // "CRC unsupported" and falls back to size checking.
        lastValidReply = control.validateReply(lastReply, validReplies);

        // reply text with periods blanked out and trimmed
        String crc = lastValidReply.getReplyText().replace('.', ' ').trim();
        // Integer.toHexString(0) yields "0", so a lone zero must not be trimmed away.
        if (crc.equals("0")) {
            return crc;
        }
        // trim leading zeros if present
        if (crc.charAt(0) == '0')
        {
            int start;
            // Leading zeros are stripped so the text matches Integer.toHexString, which never
            // pads. For example, "00A1B2C3" becomes "A1B2C3".
            for (start = 1; start < crc.length(); start++)
            {
                char c = crc.charAt(start);
                if (c != '0')
                    break;
            }

            crc = crc.substring(start);
        }

        return crc;
    }

    /**
     * Perform post-transfer checks. 
     * <p>
     * <b>Note:</b>The server must support CRC checking if this option
     * is turned on. If the server has CRC support turned off,
     * or does not support it, this can be turned off by
     * first calling {@link #setTransferIntegrityCheck(boolean)}.
     *
     * @param localFile local file that should be checked
     * @param remoteFile remote file that should be checked
     * @param transferType type of file copied
     * @param append were we appending?
     * @throws FTPException if the files differ
     * @throws IOException
     */
    @Override
    protected void postTransferChecks(String localFile, String remoteFile,
                                      FTPTransferType transferType, boolean append)
    throws FTPException, IOException
    {
        if (integrityCheckEnabled)
        {               
            // An appended remote file holds more than the local data, and ASCII transfers may
            // convert line endings. In either case neither CRC nor size would match, so the check
            // is skipped.
            if (append || !transferType.equals(FTPTransferType.BINARY))
            {
                LOG.warn("Could not integrity check transfer - must be" +
                                " binary and not append mode");
                return;
            }
            
            // check using CRC if supported
            if (crcCheckSupported)
            {
                try
                {
                    // A CRC mismatch must propagate as is. Falling back to a size check here could
                    // hide corrupted data of the right length.
                    integrityCheckTransferCRC(localFile, remoteFile);
                }
                catch (FTPIntegrityCheckException fice)
                {
                    // we do not want to recheck using the size
                    throw fice;
                }
                catch (FTPException ftpe)
                {
                    // Any other FTP error is taken to mean XCRC is unsupported. The flag stays
                    // false until the next connect, so later transfers go straight to the size
                    // check.
                    this.crcCheckSupported = false;
                    LOG.debug("CRC checking not supported. Using size ("+ftpe.getMessage()+")");
                    File f = new File(localFile);
                    // The size is read from the local file on disk after the transfer.
                    integrityCheckTransferSize(f.length(), remoteFile);                    
                }
            }
            else
            {
                LOG.debug("CRC checking not supported. Using size");
                File f = new File(localFile);
                integrityCheckTransferSize(f.length(), remoteFile);                
            }

        }
    }

    /**
     * Integrity check a local file against a remote one by comparing 
     * their CRC values. 
     *
     * @param localFile local file that whose CRC value we want
     * @param remoteFile remote file whose CRC value we want
     * @throws IOException
     * @throws FTPException if local file differs from remote 
     */
    protected void integrityCheckTransferCRC(
                        String localFile,
                        String remoteFile)
    throws IOException, FTPException
    {
        // get remote crc
        String remoteCRC = getRemoteCRC(remoteFile);
        // Integer.toHexString gives unsigned lowercase hex without leading zeros; for example, -1
        // gives "ffffffff". The comparison below upper-cases both sides to ignore case.
        int localCRC = getLocalCRC(localFile);
        String localCRCHex = Integer.toHexString(localCRC);
        
        if (!remoteCRC.toUpperCase().equals(localCRCHex.toUpperCase()))
        {
            String errMsg = "Integrity check failure - CRCs do not" +
                " match (" + localCRCHex + " != " + remoteCRC + ")";
            LOG.error(errMsg);
            throw new FTPIntegrityCheckException(errMsg);
        }
        
        LOG.debug("CRCs match - files identical");
    }

    /**
     * Integrity check a local block of data against a remote file by 
     * comparing their CRC values.
     *
     * @param localData local block of data
     * @param remoteFile remote file whose CRC value we want
     * @throws IOException
     * @throws FTPException if local file differs from remote 
     */
    protected void integrityCheckTransferCRC(
                        byte[] localData,
                        String remoteFile)
    throws IOException, FTPException
    {
        // get remote crc
        String remoteCRC = getRemoteCRC(remoteFile);
        // Same comparison as the file version, but the CRC is computed over the bytes held in
        // memory.
        int localCRC = getLocalCRC(localData);
        String localCRCHex = Integer.toHexString(localCRC);

        if (!remoteCRC.toUpperCase().equals(localCRCHex.toUpperCase()))
        {
            String errMsg = "Integrity check failure - CRCs do not" +
                " match (" + localCRCHex + " != " + remoteCRC + ")";
            LOG.error(errMsg);
            throw new FTPIntegrityCheckException(errMsg);
        }

        LOG.debug("CRCs match - data identical");
    }

    /**
     * Integrity check a local file against a remote one by comparing 
     * their sizes. Equal sizes are not necessarily a foolproof
     * method of ensuring they are identical.
     *
     * @param localLength local file that whose length we want
     * @param remoteFile remote file whose length we want
     * @throws IOException
     * @throws FTPException if local file differs from remote 
     */
    protected void integrityCheckTransferSize(
                        long localLength,
                        String remoteFile)
    throws IOException, FTPException
    {
        // get remote size - temporarily swap to binary if necessary
        FTPTransferType oldType = getType();
        // In ASCII mode the reported size may not reflect the stored bytes, so SIZE is issued in
        // binary and the old type restored afterwards.
        if (oldType.equals(FTPTransferType.ASCII))
            setType(FTPTransferType.BINARY);
        long remoteSize = size(remoteFile);
        if (oldType.equals(FTPTransferType.ASCII))
            setType(FTPTransferType.ASCII);
        
        // Equal sizes only rule out truncation or padding, not changed content.
        if (remoteSize != localLength)
        {
            String errMsg = "Integrity check failure - sizes do not" +
                " match (" + localLength + " != " + remoteSize + ")";
            LOG.error(errMsg);
            throw new FTPIntegrityCheckException(errMsg);
        }

        LOG.debug("Sizes match - files assumed identical");
    }

    /**
     * Perform post-transfer checks. 
     * <p>
     * <b>Note:</b>The server must support CRC checking if this option
     * is turned on. If the server has CRC support turned off,
     * or does not support it, this can be turned off by
     * first calling {@link #setTransferIntegrityCheck(boolean)}.
     *
     * @param localData local data that was transferred
     * @param remoteFile remote file that should be checked
     * @param transferType type of file copied
     * @param append were we appending?
     * @throws FTPException if the files differ
     * @throws IOException
     */
    @Override
    protected void postTransferChecks(byte[] localData, String remoteFile,
                FTPTransferType transferType, 
                boolean append)
    throws FTPException, IOException
    {
        if (integrityCheckEnabled)
        {               
            // Same rules as the file variant: only binary, non-append transfers are checked.
            if (append || !transferType.equals(FTPTransferType.BINARY))
            {
                LOG.warn("Could not integrity check transfer - must be" +
                                " binary and not append mode");
                return;
            }
            
            // check using CRC if supported
            if (crcCheckSupported)
            {
                try
                {
                    // Integrity failures are rethrown unchanged, and any other FTP error switches
                    // this client to size checks until reconnect.
                    integrityCheckTransferCRC(localData, remoteFile);
                }
                catch (FTPIntegrityCheckException fice)
                {
                    throw fice;
                }
                catch (FTPException ftpe)
                {
                    this.crcCheckSupported = false;
                    LOG.debug("CRC checking not supported. Using size ("+ftpe.getMessage()+")");
                    // The expected size is the length of the array that was sent.
                    integrityCheckTransferSize(localData.length, remoteFile);                    
                }
            }
            else
            {
                LOG.debug("CRC checking not supported. Using size");
                integrityCheckTransferSize(localData.length, remoteFile);                
            }

        }
    }
    
    /**
     * The receive stream, wrapped to do decompression, if selected
     * 
     * @return InputStream data stream
     * @throws IOException
     */
    @Override
    protected InputStream getInputStream()
    throws IOException
    {
        InputStream in = data.getInputStream();
        // Decompression is applied only after MODE Z was accepted by the server; otherwise the raw
        // data stream is returned.
        if (modeZEnabled) {
            in = new ZInputStream(in);
            LOG.info("Using MODE Z for data");
        }
        
        return in;
    }

    /**
     * The send stream, wrapped to do compression, if selected
     * 
     * @return OutputStream data stream
     * @throws IOException
     */
    @Override
    protected OutputStream getOutputStream()
    throws IOException
    {
        OutputStream out = data.getOutputStream();
        if (modeZEnabled)
        {
            // zlib compression level on the usual 0 to 9 scale.
            int level = 8;
            // The compressing wrapper must be closed or finished by the caller so the final
            // compressed block is sent.
            out = new ZOutputStream(out, level);
            LOG.info("Using MODE Z for data");
        }
        
        return out;
    }

    /**
     * Is mode Z enabled?
     * 
     * @return boolean true if mode Z has been enabled, false otherwise.
     */
    public boolean isModeZCompressionEnabled()
    {
        return modeZEnabled;
    }

    /**
     * Set the maximum bandwidth for sends and retrieves. Set to 
     * zero or a negative number to disable throttling.
     *
     * @param thresholdBytesPerSecond bandwidh threshold in bytes per second
     */
    public void setMaxTransferRate(int thresholdBytesPerSecond)
    {
        // set to null if invalid value 
        if (thresholdBytesPerSecond <= 0)
        {
            // A null throttler means unlimited; getMaxTransferRate then reports -1.
            throttler = null;
            LOG.debug("No limit now set on transfers");
        }
        else  
        {
            // create the throttler if necessary        
            LOG.debug("Setting transfer limit of " + thresholdBytesPerSecond + " bytes/sec");
        
            // An existing throttler is reused and only its threshold changed.
            if (throttler == null)
                throttler = new BandwidthThrottler(thresholdBytesPerSecond);
            else
                throttler.setThreshold(thresholdBytesPerSecond);
        } 
    }
    
    /**
     * Get the maximum rate of transfer.
     *
     * @return bandwidth limit in bytes/sec, -1 if throttling is
     * not enabled
     */
    public int getMaxTransferRate()
    {
        // -1 is returned rather than zero so that "no limit" cannot be mistaken for a configured
        // rate.
        if (throttler != null)
            return throttler.getThreshold();
        else
            return -1;
    }

    /**
     * Multiple file deletion by wildcard.
     *
     * @param wildcard wildcard
     * @throws IOException
     * @throws FTPException
     * @throws ParseException
     */
    public void mdelete(String wildcard)
            throws java.io.IOException, FTPException, ParseException
    {
        WildcardFilter filter = new WildcardFilter(wildcard);
        // Works only on files in the current remote directory, without recursing.
        recursiveOperations.deleteFilesCurrentDir(this, filter);
    }

    /**
     * Multiple file deletion by filter.
     *
     * @param filter filename filter
     * @throws IOException
     * @throws FTPException
     * @throws ParseException
     */
    public void mdelete(FileFilter filter)
            throws java.io.IOException, FTPException, ParseException
    {
        recursiveOperations.deleteFilesCurrentDir(this, filter);
    }

    /**
     * Multiple file deletion by wildcard, with subdirectories.
     *
     * @param remotedir remote directory
     * @param wildcard wildcard
     * @param subdirs recurse through subdirs?
     * @throws IOException
     * @throws FTPException
     * @throws ParseException
     */
    public void mdelete(
                    String remotedir, 
                    String wildcard,
                    boolean subdirs)
            throws java.io.IOException, FTPException, ParseException
    {
        WildcardFilter filter = new WildcardFilter(wildcard);
        recursiveOperations.deleteFiles(this, remotedir, filter, subdirs);
    }

    /**
     * Multiple file deletion by filename filter, with subdirectories.
     *
     * @param remotedir remote directory
     * @param filter filename filter
     * @param subdirs recurse through subdirs?
     * @throws IOException
     * @throws FTPException
     * @throws ParseException
     */
    public void mdelete(String remotedir, FileFilter filter, boolean subdirs)
            throws java.io.IOException, FTPException, ParseException
    {
        recursiveOperations.deleteFiles(this, remotedir, filter, subdirs);
    }

    /**
     * Delete a remote directory, if requested recursively, including any files
     * and subdirectories contained therein.
     *
     * @param path remote directory to be deleted
     * @param recurse recurse?
     * @throws IOException
     * @throws FTPException
     * @throws ParseException 
     */
    public void rmdir(String path, boolean recurse)
            throws java.io.IOException, FTPException, ParseException
    {
        // Without recursion the plain rmdir is used, so a non-empty directory is left for the
        // server to reject.
        if (recurse == false)
            rmdir(path);
        else
            recursiveOperations.delete(this, path);
    }

    /**
     * Multiple file put by wildcard.
     *
     * @param localdir local directory
     * @param wildcard wildcard
     * @throws IOException
     * @throws FTPException
     */
    public void mput(String localdir, String wildcard)
            throws java.io.IOException, FTPException
    {
        WildcardFilter filter = new WildcardFilter(wildcard);
        recursiveOperations.putFilesIntoCurrentDir(this, localdir, filter);
    }

    /**
     * Multiple file put by filter.
     *
     * @param localdir local directory
     * @param filter filename filter
     * @throws IOException
     * @throws FTPException
     */
    public void mput(String localdir, FileFilter filter)
            throws java.io.IOException, FTPException
    {
        recursiveOperations.putFilesIntoCurrentDir(this, localdir, filter);
    }

    /**
     * Multiple file put by wildcard, with subdirectories.
     *
     * @param localdir local directory
     * @param remotedir remote directory
     * @param wildcard wildcard
     * @param subdirs recurse through subdirs?
     * @throws IOException
     * @throws FTPException
     */
    public void mput(String localdir, String remotedir, String wildcard,
            boolean subdirs)
            throws FTPException, java.io.IOException
    {
        WildcardFilter filter = new WildcardFilter(wildcard);
        recursiveOperations.put(this, localdir, remotedir, filter, subdirs);
    }

    /**
     * Multiple file put by filename filter, with subdirectories.
     *
     * @param localdir local directory
     * @param remotedir remote directory
     * @param filter filename filter
     * @param subdirs recurse through subdirs?
     * @throws IOException
     * @throws FTPException
     */
    public void mput(String localdir, String remotedir, FileFilter filter,
            boolean subdirs)
            throws FTPException, java.io.IOException
    {
        recursiveOperations.put(this, localdir, remotedir, filter, subdirs);
    }

    /**
     * Multiple file get by wildcard.
     *
     * @param localdir local directory
     * @param wildcard wildcard
     * @throws IOException
     * @throws FTPException
     * @throws ParseException
     */
    public void mget(String localdir, String wildcard)
            throws java.io.IOException, FTPException, ParseException
    {
        WildcardFilter filter = new WildcardFilter(wildcard);
        recursiveOperations.getFilesFromCurrentDir(this, localdir, filter);
    }

    /**
     * Multiple file get by filter.
     *
     * @param localdir local directory
     * @param filter filename filter
     * @throws IOException
     * @throws FTPException
     * @throws ParseException
     */
    public void mget(String localdir, FileFilter filter)
            throws java.io.IOException, FTPException, ParseException
    {
        recursiveOperations.getFilesFromCurrentDir(this, localdir, filter);
    }

    /**
     * Multiple file get by wildcard, with subdirectories.
     *
     * @param localdir local directory
     * @param remotedir remote directory
     * @param wildcard wildcard
     * @param subdirs recurse through subdirs?
     * @throws IOException
     * @throws FTPException
     * @throws ParseException
     */
    public void mget(String localdir, String remotedir, String wildcard,
            boolean subdirs)
            throws FTPException, java.io.IOException, ParseException
    {
        WildcardFilter filter = new WildcardFilter(wildcard);
        recursiveOperations.get(this, localdir, remotedir, filter, subdirs);
    }

    /**
     * Multiple file get by filename filter, with subdirectories.
     *
     * @param localdir local directory
     * @param remotedir remote directory
     * @param filter filename filter
     * @param subdirs recurse through subdirs?
     * @throws IOException
     * @throws FTPException
     * @throws ParseException
     */
    public void mget(String localdir, String remotedir, FileFilter filter,
            boolean subdirs)
            throws FTPException, java.io.IOException, ParseException
    {
        recursiveOperations.get(this, localdir, remotedir, filter, subdirs);
    }

    /**
     * @return the number of operations that will be performed on an FTP
     * connection before it will sleep for the configured number of
     * milliseconds.
     */
    public int getCountBeforeSleep() {
        // These pause settings are held by the recursive operations helper, so they apply only to
        // the mget, mput, mdelete and recursive rmdir calls.
        return recursiveOperations.getCountBeforeSleep();
    }

    /**
     * @param countBeforeSleep the number of operations that will be
     * performed on an FTP connection before it will sleep for the configured
     * number of milliseconds.
     */
    public void setCountBeforeSleep(int countBeforeSleep) {
        recursiveOperations.setCountBeforeSleep(countBeforeSleep);
    }

    /**
     * @return true if recursive operations should pause at regular
     * intervals
     */
    public boolean isSleepEnabled() {
        return recursiveOperations.isSleepEnabled();
    }

    /**
     * @param sleepEnabled true if recursive operations should pause at
     * regular intervals
     */
    public void setSleepEnabled(boolean sleepEnabled) {
        recursiveOperations.setSleepEnabled(sleepEnabled);
    }

    /**
     * @return number of milliseconds a transfer should pause for, if
     * the sleepEnabled flag is set
     */
    public int getSleepTime() {
        return recursiveOperations.getSleepTime();
    }

    /**
     * @param sleepTime number of milliseconds a transfer should pause for, if
     * the sleepEnabled flag is set
     */
    public void setSleepTime(int sleepTime) {
        recursiveOperations.setSleepTime(sleepTime);
    }
}
