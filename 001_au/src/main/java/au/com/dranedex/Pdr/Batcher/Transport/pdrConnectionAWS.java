package au.com.dranedex.Pdr.Batcher.Transport;

import au.com.dranedex.Util.ApplicationException;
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
import java.io.OutputStream;
import java.net.Proxy;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.stream.Collectors;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

import uk.co.lucasweb.aws.v4.signer.HttpRequest;
import uk.co.lucasweb.aws.v4.signer.Signer;
import uk.co.lucasweb.aws.v4.signer.credentials.AwsCredentials;

public class pdrConnectionAWS implements pdrConnectionInt
{
      // Define logger
  private static Logger logger = LoggerFactory.getLogger(pdrConnectionAWS.class);
  
  // Instance Constants
  private static String AWS_DATE_FOMAT = "yyyyMMdd'T'HHmmss'Z'";
  private String itsDataSourceId;
  
  private String   itsAPIAccessKey;
  private String   itsAPISecretKey;
  private String   itsRegion;
  private String   itsHost;
  private String   itsCurrentDir;
  private boolean  itsGetFileModifiedTime;
  private SimpleDateFormat DateFormatter;
  private pdrConnectionLocal itsLocal;
  private WebClient itsWebClient;
  
  public pdrConnectionAWS(String dataSourceId,   String region, String apiAccessKey, String apiSecretKey, 
                          int connectTimeout,    int readTimeout,
                          Proxy proxy,           boolean getFileModifiedTime, String host)
  {
    itsHost = host;
    itsDataSourceId = dataSourceId;
    itsAPIAccessKey = apiAccessKey;
    itsAPISecretKey = apiSecretKey;
    itsRegion = region;
    itsGetFileModifiedTime = getFileModifiedTime;
    
    DateFormatter = new SimpleDateFormat(AWS_DATE_FOMAT, Locale.US);
    DateFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
    itsLocal = new pdrConnectionLocal(itsDataSourceId);
    itsWebClient = new WebClient(proxy, connectTimeout, readTimeout); 
  }

  public String getDataSourceId()
  {
    return itsDataSourceId;
  }
  
  public boolean supportsFileTimestamps()
  {
    return false;
  }
  
  public boolean supportsFileMasks()
  {
    return true;
  }
  
  public void makeDir(String dirName)
    throws Exception
  {
    throw new Exception("AWS connection does not support a directory create operation");
  }

  @Override
  public void changeDir(String dirName)
    throws Exception
  {
    itsCurrentDir = dirName;
  }
  
  private String toHex(byte[] bytes) 
  {
    StringBuilder sb = new StringBuilder(bytes.length * 2);
    for(int i=0; i < bytes.length; i++) 
    {
      String st = Integer.toHexString(bytes[i]);
      if (st.length() == 1) sb.append("0");
      else if (st.length() == 8) st = st.substring(6);
      sb.append(st);
    }
    return sb.toString().toLowerCase(Locale.getDefault());
  }
  
  /**
   * This method creates a URL connection to a HTTP URL and
   * set the request header based on the requestHeader parameters
   * 
   * @param urlString The URL to connect to 
   * 
   * @return HttpURLConnection object if successful, null otherwise
   * 
   */  
  private HttpsURLConnection getHttpURLConnection(String urlString, byte[] data, AWSRequestParameters params)
     throws ApplicationException
  {
    HttpsURLConnection connection = null;

    try 
    {
      URL url = new URL( urlString ); 
      
      // Get the connection
      connection = (HttpsURLConnection) itsWebClient.getHttpURLConnection( params.method, url);

      // Set the HTTP Headers necessary for the AWS signature
      connection.setRequestProperty("Accept", "*/*");
      String host = url.getHost();
      connection.setRequestProperty("host", host);
      String urlDate = DateFormatter.format(Calendar.getInstance().getTime());
      connection.setRequestProperty("x-amz-date", urlDate);
      
      MessageDigest md = MessageDigest.getInstance("SHA-256");
      if (data == null)
        md.update(new String("").getBytes());
      else
        md.update(data);
      
      String urlHashcode = toHex(md.digest());
      connection.setRequestProperty("x-amz-content-sha256", urlHashcode);

      if (!Util.isBlank(params.content_type))
      {
        connection.setRequestProperty("Content-Type", params.content_type);
      }  
      
      if (!Util.isBlank(params.content_length))
        connection.setRequestProperty("Content-Length", params.content_length);
      
      // the signer takes the path and query decoded, and encodes them itself
      String decodedResource = URLDecoder.decode(url.getFile(), "UTF-8");
      
      HttpRequest request = new HttpRequest(params.method, decodedResource);
      
      connection.setRequestProperty("Authorization", 
              Signer.builder()
                    .awsCredentials(new AwsCredentials(itsAPIAccessKey, itsAPISecretKey))
                    .header("host", host)
                    .header("x-amz-date", urlDate)
                    .header("x-amz-content-sha256", urlHashcode)
                    .region(itsRegion)
                    .buildS3(request, urlHashcode)
                    .getSignature());

    }
    catch( Exception e )
    {
      if (connection != null)
        connection.disconnect();
      
      connection = null;
      Util_Logger.error(logger, "Error connecting to HTTP URL " + urlString,  e);
    } 
          
    return connection;
  }
  
/**
 * Not supported for an AWS connection
 * 
 * @param dirName Directory which file is located in
 * @param fileName Name of the File
 * 
 * @return Never returns
 *
 * @exception Exception Always thrown
 * 
 */
  private Date getFileModifiedDate(String dirName, String fileName)
      throws Exception
  {
    throw new Exception("AWS connection does not support a get modified date operation");
  }
  
  /**
   * This method returns information about all the files contained in
   * the directory supplied as the first parameter to this method.
   * 
   * @param dirName  Directory to poll for files
   * @param fileMask Not used
   * 
   * @return A Map containing File names as keys and FtpFileInfo
   *         objects as values
   * 
   */
   public Map<String, FtpFileInfo> listFiles(String dirName, String fileMask)
          throws Exception
   { 
     Map<String, FtpFileInfo> files = new HashMap<String, FtpFileInfo>();
     
     HttpsURLConnection connection = null;
     try
     {      
       AWSRequestParameters params = new AWSRequestParameters();
       params.method = "GET";
       
       params.parameters.put("list-type", "2");
       params.parameters.put("delimiter", "/");

       String[] pathColumns = Util.getColumns(dirName, '/');
       if (pathColumns.length > 1)
       {
         StringBuilder buf = new StringBuilder();
         for (int i=1; i<pathColumns.length; i++)
         {
           buf.append(pathColumns[i]).append("/");
         }
         
         params.parameters.put("prefix", buf.toString());
       }
       
       // Request the listing page by page, until the last page has no continuation token
       String continuationToken = null;
       do
       {
         if (continuationToken != null)
           params.parameters.put("continuation-token", continuationToken);
         
         String urlAddress = this.getURL(dirName, params);
       
         // Log the HTTP URL
         Util_Logger.debug(logger, "Polling directory: " + urlAddress.toString());
       
         connection = getHttpURLConnection(urlAddress, null, params);
         connection.connect();

         if (connection.getResponseCode() != 200) 
         {
           String errorString = new BufferedReader(new InputStreamReader(connection.getErrorStream())).lines().
                                                                                                       collect(Collectors.joining("\n"));
           throw new Exception("Detected error in AWS List Blob operation, return code = " + 
                               connection.getResponseCode() + ", Message=" + errorString);
         }
       
         String contentType = connection.getContentType();
         if (!contentType.toLowerCase().startsWith("application/xml"))
           throw new Exception("Invalid response type " + contentType + " detected in listFiles");
       
         AWSDirectoryWrapper directoryWrapper = new AWSDirectoryWrapper();
       
         DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
         domFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
         Document dom = domFactory.newDocumentBuilder().parse(connection.getInputStream());
         XStream converter = XmlUtilities.getConverter();
         converter.alias("ListBucketResult", AWSDirectoryWrapper.class);
         converter.alias("CommonPrefixes", AWSBlob.class);
         converter.processAnnotations(AWSDirectoryWrapper.class);
         converter.processAnnotations(AWSBlob.class);
         converter.addImplicitCollection(AWSDirectoryWrapper.class, "Blobs");
         converter.registerConverter(new xStreamDateConverter("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
         converter.unmarshal(new DomReader(dom), directoryWrapper);
       
         if (directoryWrapper.Blobs != null)
         {
           for (AWSBlob blob: directoryWrapper.Blobs)
           {  
             if (Util.isBlank(blob.Prefix))
             {
               if (!blob.Key.endsWith("/"))
               {
                 String name = blob.Key;
                 if (blob.Key.lastIndexOf("/") > 0)
                   name = blob.Key.substring(blob.Key.lastIndexOf("/")+1);
               
                 FtpFileInfo info = new FtpFileInfo();
                 info.setFilename(name);
                 info.setDirectory(dirName);
                 info.setFileType(FtpFileTypeEnum.FILE);
                 info.setModifiedDate(blob.LastModified, true);
                 info.setSize(blob.Size);
               
                 files.put(info.getFilename(), info);
               }
             }
             else
             {
               FtpFileInfo info = new FtpFileInfo();
   
               String name = blob.Prefix;
               if (name.endsWith("/"))
                 name=blob.Prefix.substring(0,blob.Prefix.length()-1);
               if (name.lastIndexOf("/") > 0)
                 name = name.substring(name.lastIndexOf("/")+1);  
             
               info.setFilename(name);
               info.setDirectory(dirName);
               info.setFileType(FtpFileTypeEnum.DIRECTORY);
               files.put(info.getFilename(), info);
             }
           }
         }
         continuationToken = directoryWrapper.NextContinuationToken;
       }
       while (!Util.isBlank(continuationToken));

       Util_Logger.debug(logger, "Detected " + files.size() + " files");
     }  
     catch( Exception e )
     {
       try
       {
         connection.disconnect();
       }
       catch (Exception ex)
       {}
       
       Util_Logger.error(logger, "Error listing directory " + dirName + " from web: " + e.getMessage(), e);
     }

    return files;
  }

  private String getURL(String sourceName, AWSRequestParameters params)
          throws Exception
  {
    String[] sourceNameColumns = Util.getColumns(sourceName, '/');
    String containerName = sourceNameColumns[0];
    
    StringBuilder buf = new StringBuilder();
    buf.append("https://" + containerName + "." + itsHost + "/");
    
    String join = "?";
    
    if (params != null)
    {
      if (!Util.isBlank(params.resource))
      {
        buf.append(URLEncoder.encode(params.resource, "UTF-8").replace("+", "%20").replace("%2F", "/"));
      }
    
      List<String> keySet = new ArrayList(params.parameters.keySet());
      Collections.sort(keySet, String.CASE_INSENSITIVE_ORDER );

      for (String parameterName : keySet)
      {
        buf.append(join);
        join = "&";

        buf.append(parameterName);
        buf.append("=");
        String parameterValue = params.parameters.get(parameterName);  

        buf.append(URLEncoder.encode(parameterValue, "UTF-8"));
      }
    }
    
    return buf.toString();
  }
  
  /**
   * This method gets a file from the AWS Blob and stores it
   * in the target directory
   * 
   * @param sourceName Directory which file is located in
   * @param targetDirectory Directory to put the file into
   * @param fileName     Name of the file
   * @param lastModified Last Modified Date of file
   * 
   * @return Always null
   * 
   * @throws Exception
   */
  public Date getFile(String sourceName, String targetDirectory, String fileName, Date lastModified)
     throws Exception
  {
    HttpsURLConnection connection = null;
    File targetFile = null;
    
    try
    {
      AWSRequestParameters params = new AWSRequestParameters();
      params.method = "GET";
      
      String[] sourceNameColumns = Util.getColumns(sourceName, '/');
      
      StringBuilder buf = new StringBuilder();
      
      if (sourceNameColumns.length > 1)
      {
        for (int i=1; i<sourceNameColumns.length; i++)
        {
          if (i > 1)
            buf.append("/");
          
          buf.append(sourceNameColumns[i]);
        }
      }
      if (buf.length() > 0)
         buf.append("/");

      buf.append(fileName);
      
      params.resource = buf.toString();
            
      String urlAddress = this.getURL(sourceName, params);
      
      Util_Logger.debug(logger, "Downloading blob: " + urlAddress);
      connection = getHttpURLConnection(urlAddress, null, params);
      
      connection.connect();

      if (connection.getResponseCode() != 200) 
      {
        String errorString = new BufferedReader(new InputStreamReader(connection.getErrorStream())).lines().
                                                                                                     collect(Collectors.joining("\n"));
        throw new Exception("Detected error in AWS Get Blob operation, return code = " + 
                            connection.getResponseCode() + ", Message=" + errorString);
      }

      try (InputStream in = connection.getInputStream()) 
      {
        targetFile = new File(targetDirectory + "/" + fileName);
        Files.copy(in, targetFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        if (lastModified != null)
          targetFile.setLastModified(lastModified.getTime());
      }
    }
    catch( Exception e )
    {
      try
      {
        connection.disconnect();
      }
      catch (Exception ex)
      {}
      
      try
      {
        FileUtilities.deleteFile(targetFile);
      }
      catch (Exception ex)
      {}
      
      Util_Logger.error(logger, "Error transferring file " + fileName + " from AWS blob: " + e.getMessage(), e);
    } 

    return null;
  }

  /**
   * This method transfers a file to the AWS blob providing 
   * the user with the option of keeping or deleting the
   * local file
   * 
   * @param sourceDirectory Directory to take the file from
   * @param fileName        Name of File to take
   * @param targetName      Directory to put the file into
   * @param lastModified    Last Modified Date of file
   * @param deleteLocal     Delete the local file after the transfer
   * 
   * @throws Exception
   */  
  public void putFile(String sourceDirectory, String fileName, String targetName, Date lastModified, boolean deleteLocal)
          throws Exception
  {
    HttpsURLConnection connection = null;
    try
    {
      byte[] data = Files.readAllBytes(Paths.get(sourceDirectory, fileName));
      
      AWSRequestParameters params = new AWSRequestParameters();
      params.method = "PUT";
      params.content_type = "application/octet-stream";
      
      params.content_length = Integer.toString(data.length);

      String[] sourceNameColumns = Util.getColumns(targetName, '/');
      
      StringBuilder buf = new StringBuilder();
      
      if (sourceNameColumns.length > 1)
      {
        for (int i=1; i<sourceNameColumns.length; i++)
        {
          if (i > 1)
            buf.append("/");
          
          buf.append(sourceNameColumns[i]);
        }
      }
      if (buf.length() > 0)
         buf.append("/");

      buf.append(fileName);
      
      params.resource = buf.toString();
            
      String urlAddress = this.getURL(targetName, params);
      
      Util_Logger.debug(logger, "Putting blob: " + urlAddress);
      connection = getHttpURLConnection(urlAddress, data, params);

      OutputStream outputPipe = connection.getOutputStream();
      outputPipe.write(data);

      connection.connect();

      if (connection.getResponseCode() != 200) 
      {
        String errorString = new BufferedReader(new InputStreamReader(connection.getErrorStream())).lines().
                                                                                                     collect(Collectors.joining("\n"));
        throw new Exception("Detected error in AWS Put Blob operation, return code = " + 
                            connection.getResponseCode() + ", Message=" + errorString);
      }
      
      if (deleteLocal)
      {
        itsLocal.deleteFile(sourceDirectory, fileName);
      }
    }
    catch( Exception e )
    {
      try
      {
        connection.disconnect();
      }
      catch (Exception ex)
      {}
            
      Util_Logger.error(logger, "Error putting file " + fileName + " to AWS blob: " + e.getMessage(), e);
    }     
  }
  
/**
 * This method deletes a file from the AWS blob
 * 
 * @param sourceName Directory containing the file to delete
 * @param fileName   Name of the file to delete
 * 
 */
  public void deleteFile(String sourceName, String fileName)
         throws Exception
  {
    HttpsURLConnection connection = null;
    try
    {
      AWSRequestParameters params = new AWSRequestParameters();
      params.method = "DELETE";
      
      String[] sourceNameColumns = Util.getColumns(sourceName, '/');
      
      StringBuilder buf = new StringBuilder();
      
      if (sourceNameColumns.length > 1)
      {
        for (int i=1; i<sourceNameColumns.length; i++)
        {
          if (i > 1)
            buf.append("/");
          
          buf.append(sourceNameColumns[i]);
        }
      }
      if (buf.length() > 0)
         buf.append("/");

      buf.append(fileName);
      
      params.resource = buf.toString();
            
      String urlAddress = this.getURL(sourceName, params);
      
      Util_Logger.debug(logger, "Deleting blob: " + urlAddress);
      connection = getHttpURLConnection(urlAddress, null, params);
      
      connection.connect();

      if (connection.getResponseCode() != 204) 
      {
        String errorString = new BufferedReader(new InputStreamReader(connection.getErrorStream())).lines().
                                                                                                     collect(Collectors.joining("\n"));
        throw new Exception("Detected error in AWS Delete Blob operation, return code = " + 
                            connection.getResponseCode() + ", Message=" + errorString);
      }
    }
    catch( Exception e )
    {
      try
      {
        connection.disconnect();
      }
      catch (Exception ex)
      {}
      
      Util_Logger.error(logger, "Error deleting file " + fileName + " from AWS blob: " + e.getMessage(), e);
    } 
  }
  
/**
 * This method takes no action as this feature is not required
 * for an AWS connection 
 */
  public void disconnect()
  {
    return;
  }

/**
 * This method always returns true
 * 
 * @param dirName Directory which file is located in
 * @param fileName Name of the File
 * 
 * @return Always returns true
 */
  public boolean exists(String dirName, String fileName)
  {
    return true;
  }
  
  /**
   * This method always returns true
   * 
   * @param info File information of the file
   * 
   * @return Always returns true
   */  
  public boolean exists(FtpFileInfo info)
          throws Exception
  {
    return exists(info.getDirectory(), info.getFilename());
  }
  
/**
 * Not supported for an AWS connection
 * 
 * @param fromDir Directory containing the file to rename
 * @param fromFileName Name of the file to rename
 * @param toDir Directory to move the file to
 * @param toFileName Name of renamed file
 * 
 * @exception Exception Always thrown
 * 
 */
  public void renameFile(String fromDir, String fromFileName, String toDir, String toFileName)
          throws Exception
  {
    throw new Exception("AWS connection does not support a file rename operation");
  }

/**
 * This method always returns true
 * 
 * @return true
 */
  public boolean logOperations()
  {
    return true;
  }
    
/**
 * This method returns a lock object that holds no lock
 * 
 * @return a pdrFileLockNone object
 */
  public pdrFileLockInt lockFile(FtpFileInfo info)
  {
    return new pdrFileLockNone();
  }      
      
/**
 * This method is not used
 */
  public void releaseFileLock(pdrFileLockInt pfl)
  {
    return;
  }

  @Override
  public void setBandwidthThrottle(int timeDelay)
  {
    return;
  }

  @Override
  public void setTransferBufferSize(int bufferSize)
  {
    return;
  }
}
