/*
 * Moves files between the local file system and Azure Blob Storage over HTTPS, behind the
 * pdrConnectionInt operations. Each transfer operation fills an AzureRequestParameters with the
 * HTTP method, the canonical resource, extra headers and query parameters. It builds the URL with
 * getURL (SAS token first, then the parameters) and passes both to getHttpURLConnection, which
 * adds the dated headers and, when an account key is set, a Shared Key signature. listFiles pages
 * through a container listing by following the next marker, while getFile, putFile and deleteFile
 * each act on one blob and accept a single success code. Directory creation, rename and
 * modified-date lookup throw, and the throttle, buffer, lock-release and disconnect calls do
 * nothing.
 */
package au.com.dranedex.Pdr.Batcher.Transport;

import au.com.dranedex.Util.FileUtilities;
import au.com.dranedex.Util.FtpFileInfo;
import au.com.dranedex.Util.FtpFileTypeEnum;
import au.com.dranedex.Util.Util;
import au.com.dranedex.Util.Util_Logger;
import au.com.dranedex.Util.WebClient;
import au.com.dranedex.Util.XmlUtilities;
import au.com.dranedex.Util.xStreamDateConverter;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

/**
 * Holds the settings for one storage account; the only request-time state is the shared GMT date
 * formatter and the web client built in the constructor.
 */
public class pdrConnectionAzure implements pdrConnectionInt
{
    /**
     * Sent as the x-ms-version header and also written into the signed string, so both always
     * carry the same value.
     */
    private static String VERSION = "2018-03-28"; // Azure version of the API we support
    /**
     * The pattern has no zone field, so request dates get " GMT" appended by hand; the same
     * pattern is given to the XStream date converter to parse Last-Modified values in listings.
     */
    private static String AZURE_DATE_FOMAT = "EEE, dd MMM yyyy HH:mm:ss";
    private static Logger logger = LoggerFactory.getLogger(pdrConnectionAzure.class);

    private String itsDataSourceId;
    private String itsAccount;
    /**
     * Prefix to which "/" and the container name are appended in getURL.
     */
    private String itsBaseURL;
    /**
     * Base64 text of the account key; when blank no Authorization header is sent and access rests
     * on the SAS token alone.
     */
    private String itsAPIKey;
    /**
     * Raw query string appended as-is right after the '?' in every URL.
     */
    private String itsAPISASToken;
    private String itsCurrentDir;
    private boolean itsGetFileModifiedTime;

    /**
     * Forced to GMT in the constructor so the formatted x-ms-date matches the appended " GMT"
     * suffix.
     */
    private SimpleDateFormat DateFormatter;

    private pdrConnectionLocal itsLocal; // Used for transferring to/from the local file system
    private WebClient itsWebClient;

    public pdrConnectionAzure(String aDataSourceId, String aAccount, String aBaseURL, Proxy aProxy, String aAPIKey, String aAPISASToken,
                              int aConnectionTimeout, int aTransferTimeout, boolean aGetFileModifiedTime)
    {
        itsDataSourceId = aDataSourceId;
        itsAccount = aAccount;
        itsBaseURL = aBaseURL;
        itsAPIKey = aAPIKey;
        itsAPISASToken = aAPISASToken;
        itsGetFileModifiedTime = aGetFileModifiedTime;

        DateFormatter = new SimpleDateFormat(AZURE_DATE_FOMAT);
        DateFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));

        itsLocal = new pdrConnectionLocal(aDataSourceId);
        // The proxy and both timeouts go only to the WebClient, which opens every connection.
        itsWebClient = new WebClient(aProxy, aConnectionTimeout, aTransferTimeout);
    }

    @Override
    public String getDataSourceId()
    {
        return itsDataSourceId;
    }

    @Override
    public boolean supportsFileTimestamps()
    {
        return false;
    }

    @Override
    public boolean supportsFileMasks()
    {
        return true;
    }

    @Override
    public void makeDir(String aDir) throws Exception
    {
        // Blob storage has no real directories; prefixes appear only as part of blob names, so
        // callers must expect this to throw.
        throw new Exception("Azure connection does not support a directory create operation");

    } // makeDir

    @Override
    public void changeDir(String aDir) throws Exception
    {
        itsCurrentDir = aDir;
    }

    /**
     * Replaces every occurrence of the token with "***"; with no token configured, or a null URL,
     * the URL is returned unchanged.
     */
    private String maskSASToken(String aUrl)
    {
        // Keep the SAS token out of log output
        if (Util.isBlank(itsAPISASToken) || aUrl == null)
        {
            return aUrl;
        }
        return aUrl.replace(itsAPISASToken, "***");
    }

    /**
     * Returns a configured but unopened connection, or null after logging when anything fails,
     * including the cast below when the URL is not https.
     */
    private HttpsURLConnection getHttpURLConnection(String url, AzureRequestParameters aParameters)
    {
        HttpsURLConnection result = null;

        try
        {
            URL lUrl = new URL(url);
            result = (HttpsURLConnection) itsWebClient.getHttpURLConnection(aParameters.method, lUrl);

            // RFC1123 Date
            String lDate = DateFormatter.format(Calendar.getInstance().getTime()) + " GMT";

            if (!Util.isBlank(aParameters.content_type))
            {
                result.setRequestProperty("Content-Type", aParameters.content_type);
            }
            if (!Util.isBlank(aParameters.content_length))
            {
                result.setRequestProperty("Content-Length", aParameters.content_length);
            }

            // The date header is what the service checks; the Date line in the signed string is
            // left empty because this header is present.
            result.setRequestProperty("x-ms-date", lDate);
            result.setRequestProperty("x-ms-version", VERSION);

            // Caller headers are sent exactly as given; the same entries are signed below, so sent
            // and signed values stay in step.
            for (Map.Entry<String, String> entry : aParameters.headers.entrySet())
            {
                result.setRequestProperty(entry.getKey(), entry.getValue());
            }

            // Build the auth signature
            String lAuth = null;
            // Builds the Shared Key string to sign: method, then one line each for content
            // encoding, language, length, MD5, type, date and the four conditional headers plus
            // range, then the x-ms headers, then the canonical resource.
            if (!Util.isBlank(itsAPIKey))
            {
                StringBuilder lSignature = new StringBuilder();
                lSignature.append(Util.noNull(aParameters.method) + "\n");
                lSignature.append("\n");
                lSignature.append("\n");
                // A zero length must be signed as an empty line; with no length set, Util.noNull
                // gives an empty line as well.
                lSignature.append(("0".equals(aParameters.content_length) ? "" : Util.noNull(aParameters.content_length)) + "\n");
                lSignature.append("\n");
                lSignature.append(Util.noNull(aParameters.content_type) + "\n");
                lSignature.append("\n"); // date
                lSignature.append("\n"); // if modified
                lSignature.append("\n"); // if match
                lSignature.append("\n"); // if none match
                lSignature.append("\n"); // if unmodified
                lSignature.append("\n"); // range

                // Add any x-ms headers in order (they should have already been supplied in this order)
                for (Map.Entry<String, String> entry : aParameters.headers.entrySet())
                {
                    lSignature.append(entry.getKey());
                    lSignature.append(":");
                    // Values are decoded before signing because the signature is computed over the
                    // plain values.
                    lSignature.append(URLDecoder.decode(entry.getValue(), "UTF-8"));
                    lSignature.append("\n");
                }
                lSignature.append("x-ms-date:" + lDate + "\n");
                lSignature.append("x-ms-version:" + VERSION + "\n");
                // The resource must match the path the URL requests, e.g.
                // "/account/container/a%20b.txt" for blob "a b.txt"; the callers build it with the
                // same encodePath used by getURL.
                lSignature.append(aParameters.resource);

                // Add the parameters
                for (Map.Entry<String, String> entry : aParameters.parameters.entrySet())
                {
                    lSignature.append("\n");
                    lSignature.append(entry.getKey());
                    lSignature.append(":");
                    lSignature.append(URLDecoder.decode(entry.getValue(), "UTF-8"));
                }

                // Compute the HMAC-SHA256 signature
                Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
                // The key is Base64-decoded to raw bytes before use; a key that is not valid
                // Base64 throws here and leads to the null return.
                sha256_HMAC.init(new SecretKeySpec(Base64.getDecoder().decode(itsAPIKey), "HmacSHA256"));
                byte[] lHmac = sha256_HMAC.doFinal(lSignature.toString().getBytes("UTF-8"));
                String lSig = Base64.getEncoder().encodeToString(lHmac);

                // Header form is "SharedKey account:signature", with the signature Base64-encoded
                // from the HMAC bytes.
                lAuth = "SharedKey " + itsAccount + ":" + lSig;
            }
            if (!Util.isBlank(lAuth))
            {
                result.setRequestProperty("Authorization", lAuth);
            }
        }
        catch (Exception e)
        {
            // Releases a connection that was opened before the failure so nothing half-configured
            // is returned.
            if (result != null)
            {
                result.disconnect();
            }
            result = null;
            Util_Logger.errorNoRaise(logger, "Error connecting to HTTP URL " + maskSASToken(url) + ": " + e.getMessage());
        }

        return result;
    }

    private Date getFileModifiedDate(String aDir, String aFileToStat) throws Exception
    {
        throw new Exception("Azure connection does not support a get modified date operation");
    }

    @Override
    public Map<String, FtpFileInfo> listFiles(String aDirectory, String aFilenameMask) throws Exception
    {
        // Result is keyed by bare file or directory name, so an entry with the same name on a
        // later page replaces the earlier one.
        Map<String, FtpFileInfo> result = new HashMap<String, FtpFileInfo>();

        HttpsURLConnection lConnection = null;
        try
        {
            // The first segment is the container and the rest form the blob prefix; e.g.
            // "inbox/2020/in" gives container "inbox" and prefix "2020/in/".
            String[] lParts = Util.getColumns(aDirectory, '/');

            // Extract the container
            String lContainer = lParts[0];

            AzureRequestParameters lParams = new AzureRequestParameters();
            lParams.method = "GET";
            lParams.resource = "/" + itsAccount + "/" + lContainer;
            lParams.parameters.put("restype", "container");
            lParams.parameters.put("comp", "list");
            // With "/" as delimiter the service lists only direct children and rolls deeper names
            // up into prefix entries.
            lParams.parameters.put("delimiter", "/");

            // Build the prefix for the request, anything past the first entry in the array
            if (lParts.length > 1)
            {
                StringBuilder lParmPrefix = new StringBuilder();
                for (int i = 1; i < lParts.length; ++i)
                {
                    lParmPrefix.append(lParts[i]);
                    lParmPrefix.append("/");
                }
                lParams.parameters.put("prefix", lParmPrefix.toString());
            }

            // Request the listing page by page, until the last page has no next marker
            String lMarker = null;
            // The same parameter map is reused on every page, so after the first page each request
            // carries the marker from the previous response.
            do
            {
                if (lMarker != null)
                {
                    lParams.parameters.put("marker", lMarker);
                }

                String lUrl = getURL(lContainer, null, lParams);
                Util_Logger.debug(logger, "Polling directory: " + maskSASToken(lUrl));
                lConnection = getHttpURLConnection(lUrl, lParams);

                // A null connection from getHttpURLConnection fails here and ends up in the catch
                // below.
                lConnection.connect();
                if (lConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
                {
                    // Only an XML body can be unmarshalled below; any other content type aborts
                    // the listing.
                    if (!lConnection.getContentType().toLowerCase().startsWith("application/xml"))
                    {
                        throw new Exception("Invalid response type " + lConnection.getContentType() + " detected in listFiles");
                    }
                    AzureDirectoryWrapper awrp = new AzureDirectoryWrapper();
                    DocumentBuilderFactory lFactory = DocumentBuilderFactory.newInstance();
                    // Documents containing a DOCTYPE declaration are rejected by the parser.
                    lFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                    DocumentBuilder builder = lFactory.newDocumentBuilder();
                    Document doc = builder.parse(lConnection.getInputStream());

                    XStream lXs = XmlUtilities.getConverter();
                    lXs.alias("EnumerationResults", AzureDirectoryWrapper.class);
                    // BlobPrefix elements are aliased to AzureBlob so prefix entries unmarshal as
                    // AzureBlob too; the loop below tells them apart by the trailing '/'.
                    lXs.alias("BlobPrefix", AzureBlob.class);
                    lXs.processAnnotations(AzureDirectoryWrapper.class);
                    lXs.processAnnotations(AzureBlob.class);
                    lXs.processAnnotations(AzureBlobProperties.class);

                    lXs.registerConverter(new xStreamDateConverter(AZURE_DATE_FOMAT));

                    lXs.unmarshal(new DomReader(doc), awrp);
                    // Captured before the blobs are processed; an empty or null marker ends the
                    // do-while loop after this page.
                    lMarker = awrp.NextMarker;

                    if (awrp.Blobs != null)
                    {
                        for (AzureBlob aBlob : awrp.Blobs)
                        {
                            // Prefix names end in '/'; e.g. "2020/in/sub/" becomes "2020/in/sub"
                            // and then "sub".
                            if (aBlob.Name.endsWith("/"))
                            {
                                // Directory
                                String lDir = aBlob.Name.substring(0, aBlob.Name.length()-1);
                                // The test is > 0, so a separator at index 0 is left in place and
                                // a name without '/' is kept whole.
                                if (lDir.lastIndexOf("/") > 0)
                                {
                                    lDir = lDir.substring(lDir.lastIndexOf("/")+1);
                                }

                                FtpFileInfo lDirInfo = new FtpFileInfo();
                                lDirInfo.setFilename(lDir);
                                lDirInfo.setDirectory(aDirectory);
                                lDirInfo.setFileType(FtpFileTypeEnum.DIRECTORY);

                                result.put(lDir, lDirInfo);
                            }
                            else
                            {
                                // File
                                String lFileName = aBlob.Name;
                                if (aBlob.Name.lastIndexOf("/") > 0)
                                {
                                    lFileName = aBlob.Name.substring(aBlob.Name.lastIndexOf("/")+1);
                                }

                                FtpFileInfo lFileInfo = new FtpFileInfo();
                                lFileInfo.setFilename(lFileName);
                                lFileInfo.setDirectory(aDirectory);
                                lFileInfo.setFileType(FtpFileTypeEnum.FILE);

                                // Only file entries read Properties, since prefix entries carry no
                                // length or modification time.
                                lFileInfo.setModifiedDate(aBlob.Properties.LastModified, true);
                                lFileInfo.setSize(aBlob.Properties.ContentLength);

                                result.put(lFileName , lFileInfo);
                            }
                        }
                    }
                }
                else
                {
                    // We were able to connect but the operation failed, log the error info
                    String lMessage = new BufferedReader(new InputStreamReader(lConnection.getErrorStream())).lines().collect(Collectors.joining("\n"));
                    // The body of the error stream is included so the service's error text reaches
                    // the log.
                    throw new Exception("Detected error in Azure List Blob operation, return code = " + lConnection.getResponseCode() + ", Message=" + lMessage);
                }
            }
            while (!Util.isBlank(lMarker));

            Util_Logger.debug(logger, "Detected " + result.size() + " files");
        }
        catch (Exception e)
        {
            // Covers the null connection case as well, since the disconnect failure is swallowed.
            try { lConnection.disconnect(); } catch (Exception e2) {};

            Util_Logger.error(logger, "Error listing directory " + aDirectory + " from Azure: " + e.getMessage(), e);
        }
        return result;

    } // listFiles

    /**
     * Returns "base/container[/file]?SAS&name=value..."; e.g. container "c", file "a b.txt" and a
     * SAS token give "base/c/a%20b.txt?<token>".
     */
    private String getURL(String aContainer, String aFile, AzureRequestParameters aParams) throws Exception
    {
        StringBuilder lUrl = new StringBuilder(itsBaseURL + "/" + aContainer);
        // The file is skipped when the container string already ends with it, and a blank file
        // name gives a container-level URL.
        if (!Util.isBlank(aFile) && !aContainer.endsWith(aFile))
        {
            // aFile may also be specified in aContainer
            lUrl.append("/" + encodePath(aFile));
        }

        String lDelim = "?";
        // The delimiter moves to '&' after the first item so the token and parameters join into
        // one query string.
        if (!Util.isBlank(itsAPISASToken))
        {
            lUrl.append(lDelim);
            lUrl.append(itsAPISASToken);
            lDelim = "&";
        }

        if (aParams != null)
        {
            for (Map.Entry<String, String> entry : aParams.parameters.entrySet())
            {
                lUrl.append(lDelim);
                lUrl.append(entry.getKey());
                lUrl.append("=");
                // Values are URL-encoded here, while the signer decodes them back, so both see the
                // same text.
                lUrl.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                lDelim = "&";
            }
        }

        return lUrl.toString();
    }

    /**
     * E.g. "dir/a b+c.txt" encodes to "dir%2Fa+b%2Bc.txt", then spaces become
     * "dir%2Fa%20b%2Bc.txt", then slashes return to give "dir/a%20b%2Bc.txt"; a literal '+' stays
     * "%2B" because URLEncoder emits '+' only for spaces.
     */
    private static String encodePath(String aPath) throws Exception
    {
        // Encode each path segment, keeping the '/' separators and using %20 for spaces
        return URLEncoder.encode(aPath, "UTF-8").replace("+", "%20").replace("%2F", "/");
    }

    @Override
    public Date getFile(String aDir, String aLocal, String aServerFile, Date itsLastPollingTime) throws Exception
    {
        HttpsURLConnection lConnection = null;
        File lLocalFile = null;
        try
        {
            AzureRequestParameters lParams = new AzureRequestParameters();
            lParams.method = "GET";
            // aDir is used as the container and put into the resource unencoded, while the blob
            // name uses the same encoding as the URL path.
            lParams.resource = "/" + itsAccount + "/" + aDir + "/" + encodePath(aServerFile);

            String lUrl = getURL(aDir, aServerFile, null);
            Util_Logger.debug(logger, "Downloading blob: " + maskSASToken(lUrl));
            lConnection = getHttpURLConnection(lUrl, lParams);
            lConnection.connect();

            if (lConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
            {
                try (InputStream in = lConnection.getInputStream())
                {
                    // The local copy keeps the blob name under aLocal and overwrites any existing
                    // file of that name.
                    lLocalFile = new File(aLocal + "/" + aServerFile);
                    Files.copy(in, lLocalFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    // When a polling time is given, the local file's modified time is set to it
                    // instead of the download time.
                    if (itsLastPollingTime != null)
                        lLocalFile.setLastModified(itsLastPollingTime.getTime());
                }
            }
            else
            {
                // We were able to connect but the operation failed, log the error info
                String lMessage = new BufferedReader(new InputStreamReader(lConnection.getErrorStream())).lines().collect(Collectors.joining("\n"));
                throw new Exception("Detected error in Azure Get Blob operation, return code = " + lConnection.getResponseCode() + ", Message=" + lMessage);
            }
        }
        catch (Exception e)
        {
            try { lConnection.disconnect(); } catch (Exception e2) {};
            // A partly written local file is removed so a failed download leaves nothing behind; a
            // null file here only hits the swallowed catch.
            try { FileUtilities.deleteFile(lLocalFile); } catch (Exception e2) {};

            Util_Logger.error(logger, "Error transferring file " + aServerFile + " from Azure blob: " + e.getMessage(), e);
        }

        // The result is null on success and on failure alike.
        return null;
    }

    @Override
    public void putFile(String aFromDirectory, String aFilename, String aToDirectory, Date aExpiryDate, boolean aDeleteAfterPut) throws Exception
    {
        HttpsURLConnection lConnection = null;

        try
        {
            // The whole file is read into memory to know its length in advance and send it in one
            // write.
            byte[] lFileBytes = Files.readAllBytes(Paths.get(aFromDirectory, aFilename));

            AzureRequestParameters lParams = new AzureRequestParameters();
            lParams.method = "PUT";
            // Content-Length is both sent and signed; an empty file gives "0", which the signer
            // turns into an empty line.
            lParams.content_length = Integer.toString(lFileBytes.length);

            lParams.resource = "/" + itsAccount + "/" + aToDirectory + "/" + encodePath(aFilename);
            // Put Blob needs the blob type header; it is also signed as an x-ms header.
            lParams.headers.put("x-ms-blob-type", "BlockBlob");
            String lUrl = getURL(aToDirectory, aFilename, lParams);
            Util_Logger.debug(logger, "Putting blob: " + maskSASToken(lUrl));
            lConnection = getHttpURLConnection(lUrl, lParams);
            // The body is written before connect, and Content-Length must equal the byte count
            // written.
            lConnection.getOutputStream().write(lFileBytes);
            lConnection.connect();

            // A successful Put Blob answers 201 Created; any other code is treated as a failure.
            if (lConnection.getResponseCode() == HttpURLConnection.HTTP_CREATED)
            {
                // Successful upload, cleanup if requested
                if (aDeleteAfterPut)
                {
                    // The local file is removed only after the service has confirmed the upload.
                    itsLocal.deleteFile(aFromDirectory, aFilename);
                }
            }
            else
            {
                // We were able to connect but the operation failed, log the error info
                String lMessage = new BufferedReader(new InputStreamReader(lConnection.getErrorStream())).lines().collect(Collectors.joining("\n"));
                throw new Exception("Detected error in Azure Put Blob operation, return code = " + lConnection.getResponseCode() + ", Message=" + lMessage);
            }
        }
        catch (Exception e)
        {
            try { lConnection.disconnect(); } catch (Exception e2) {};

            Util_Logger.error(logger, "Error putting file " + aFilename + " to Azure blob: " + e.getMessage(), e);
        }
    }

    @Override
    public void deleteFile(String aContainer, String aBlob) throws Exception
    {
        HttpsURLConnection lConnection = null;

        try
        {
            AzureRequestParameters lParams = new AzureRequestParameters();
            lParams.method = "DELETE";
            lParams.resource = "/" + itsAccount + "/" + aContainer + "/" + encodePath(aBlob);

            String lUrl = getURL(aContainer, aBlob, null);
            Util_Logger.debug(logger, "Deleting blob: " + maskSASToken(lUrl));
            lConnection = getHttpURLConnection(lUrl, lParams);
            lConnection.connect();

            // A successful Delete Blob answers 202 Accepted; 200 or any other code is reported as
            // an error.
            if (lConnection.getResponseCode() == HttpURLConnection.HTTP_ACCEPTED)
            {
                // Successfully deleted
            }
            else
            {
                // We were able to connect but the operation failed, log the error info
                String lMessage = new BufferedReader(new InputStreamReader(lConnection.getErrorStream())).lines().collect(Collectors.joining("\n"));
                throw new Exception("Detected error in Azure Delete Blob operation, return code = " + lConnection.getResponseCode() + ", Message=" + lMessage);
            }
        }
        catch (Exception e)
        {
            try { lConnection.disconnect(); } catch (Exception e2) {};

            Util_Logger.error(logger, "Error deleting file " + aBlob + " from Azure blob: " + e.getMessage(), e);
        }
    }

    /**
     * Throttling, buffer size and disconnect have no effect, since each call opens and finishes
     * its own connection.
     */
    @Override
    public void setBandwidthThrottle(int aLimitInKbps)
    {
    }

    @Override
    public void setTransferBufferSize(int aBufferSize)
    {
    }

    @Override
    public void disconnect()
    {
    }

    @Override
    public boolean exists(String aDir, String aFileToStat)
    {
        // Returns true for any arguments without contacting the service.
        return true;
    }

    @Override
    public boolean exists(FtpFileInfo aFile) throws Exception
    {
        // Delegates to the two-argument form, so it also always returns true.
        return exists(aFile.getDirectory(), aFile.getFilename());

    } // exists(FtpFileInfo)

    @Override
    public void renameFile(String aOldPath, String aOldName, String aNewPath, String aNewName) throws Exception
    {
        // There is no rename request here; callers needing a move must use copy and delete
        // themselves.
        throw new Exception("Azure connection does not support a file rename operation");
    }

    @Override
    public boolean logOperations()
    {
        // Tells callers that operations on this connection are to be logged.
        return true;
    }

    @Override
    public pdrFileLockInt lockFile(FtpFileInfo aFile)
    {
        // No locking is done: every call gets a new pdrFileLockNone, and releaseFileLock below
        // ignores it.
        return new pdrFileLockNone();
    }

    @Override
    public void releaseFileLock(pdrFileLockInt aFileLock)
    {
    }

}
