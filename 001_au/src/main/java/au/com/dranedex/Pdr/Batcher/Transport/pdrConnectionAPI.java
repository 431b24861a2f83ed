/*
 * Implements a read-only pdrConnectionInt over HTTP GET. listFiles never contacts the server: it
 * takes a report type and version from the directory path and reports one file whose name is
 * either timestamped or built from a file mask by token resolution. getFile later turns the same
 * directory string into a URL with getURL, opens it through getHttpURLConnection and streams the
 * body into the destination file. Directory creation, put and rename throw. Delete, disconnect,
 * throttling and lock release do nothing, and exists answers true.
 */
package au.com.dranedex.Pdr.Batcher.Transport;

import au.com.dranedex.Pdr.Batcher.Processor.Util.pdrBatcherTokenResolver;
import au.com.dranedex.Util.FileUtilities;
import au.com.dranedex.Util.FtpFileInfo;
import au.com.dranedex.Util.FtpFileTypeEnum;
import au.com.dranedex.Util.Util;
import au.com.dranedex.Util.Util_Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * Makes 'GET' requests via a JSON API.
 * As this is read-only, supports only 'file types' and not 'file masks'.
 */

public class pdrConnectionAPI implements pdrConnectionInt 
{
    private static Logger logger = LoggerFactory.getLogger(au.com.dranedex.Pdr.Batcher.Transport.pdrConnectionAPI.class);	
 	private String itsDataSourceId;
 	/**
 	 * Prefix that changeDir and getURL join with '/' to relative paths.
 	 */
 	private String itsBaseURL;
	private Proxy itsProxy;
	private String itsCurrentDir;
	/**
	 * Read buffer size in bytes for getFile, 1024 until setTransferBufferSize changes it.
	 */
	private int itsTransferBufferSize;
	/**
	 * Both timeouts are in seconds; getHttpURLConnection multiplies them by 1000 for the
	 * millisecond API.
	 */
	private int itsTimeoutConnectionSecs;
	private int itsTimeoutTransferSecs;
	
	public pdrConnectionAPI(String dataSourceId, String baseURL, Proxy proxy, int connectionTimeout, int transferTimeout) 
	{
		this.itsDataSourceId = dataSourceId;
		this.itsBaseURL = baseURL;
		this.itsProxy = proxy;
		this.itsTransferBufferSize = 1024;
		this.itsTimeoutConnectionSecs = connectionTimeout;
		this.itsTimeoutTransferSecs = transferTimeout;
	}
	
	public String getDataSourceId()
	{
		return itsDataSourceId;
	}
	
	/**
	 * Listed entries carry no modified date, because listFiles leaves it unset.
	 */
	public boolean supportsFileTimestamps() 
	{
		return false;
	}

	public boolean supportsFileMasks() 
	{
		return false;
	}

	public void makeDir(String dir) throws Exception 
	{
		throw new Exception("JSON connection does not support a directory create operation");		
	}
	
	/**
	 * Only records base URL plus dir. listFiles and getFile build their URLs from their own
	 * arguments instead.
	 */
	public void changeDir(String dir) throws Exception 
	{
		this.itsCurrentDir = this.itsBaseURL + '/' + dir;
	}

	/**
	 * Opens a connected GET request with the configured proxy and timeouts. On any failure it
	 * disconnects any partial connection, logs without raising and returns null, so callers get
	 * null rather than an exception.
	 */
	private HttpURLConnection getHttpURLConnection(String urlAddress)
	{
		HttpURLConnection connection = null;
		URL url;
		try
		{
			// With no proxy set, the connection goes direct via Proxy.NO_PROXY, bypassing any
			// default proxy selector; otherwise it goes through the configured proxy.
			url = new URL(urlAddress);

			// Open a connection
			if (itsProxy == null)
				connection = (HttpURLConnection)url.openConnection(Proxy.NO_PROXY); 
			else
				connection = (HttpURLConnection)url.openConnection(itsProxy);

			connection.setRequestMethod("GET");
			connection.setAllowUserInteraction(false);
			connection.setDoInput(true);
			// A value of zero seconds gives zero milliseconds, which HttpURLConnection treats as
			// no timeout.
			connection.setConnectTimeout(itsTimeoutConnectionSecs * 1000);
			connection.setReadTimeout(itsTimeoutTransferSecs * 1000);
			connection.setUseCaches(false);
			// Calling connect here makes connection failures land in the catch below rather than
			// later, when the stream is read.
			connection.connect(); 
		}
		catch (Exception ex)
		{
			if (connection != null) connection.disconnect();
			connection = null;
			Util_Logger.errorNoRaise(logger, "Error connecting to HTTP URL " + urlAddress + ": " + ex.getMessage());
		}

		return connection;
	}
	
	/**
	 * Builds one entry per call without a network request. Any exception is logged through
	 * Util_Logger.error, and results stays empty in that case.
	 */
	public Map<String, FtpFileInfo> listFiles(String dir, String fileMask) throws Exception 
	{
		Map<String, FtpFileInfo> results = new HashMap<String, FtpFileInfo>();
		
		try
		{
			// convert the dir to a url
			String url = getURL(dir);
			
			// split 'dir' into its components and get the report type
			String[] fullColumns = Util.getColumns(dir, '?');
			// The part before '?' is used as the path, and its last '/' column as the report type.
			String path = fullColumns[0];
			String[] columns = Util.getColumns(path, '/');
			String reportType = columns[columns.length - 1];
			String version = "";
			
			// detect version
			for (String column : columns)
			{
				// A column counts as a version when it is "v" or "V" followed by text
				// Util.isInteger accepts. The last match wins, so "v1" then "v3" gives "3", and no
				// match leaves version empty.
				if (!Util.isBlank(column) && column.toLowerCase().startsWith("v") && column.length() > 1)
				{
					String testVersion = column.substring(1);
					if (Util.isInteger(testVersion))
						version = testVersion;
				}
			}
			
			// generate a name for the file name
			String filename;
			if (Util.isBlank(fileMask))
			{
				// With no mask the name is PUBLIC_, type, _v, version, an underscore, a 17-digit
				// millisecond timestamp and .json, so the name changes on every poll.
				filename = "PUBLIC_" + reportType + "_v" + version + "_" + Util.dateToStr(new Date(), "yyyyMMddHHmmssSSS") + ".json";				
			}
			else
			{
				// With a mask, the report_type and api_version tokens are substituted into it by
				// pdrBatcherTokenResolver.
				Map<String, String> tokens = new HashMap<String, String>();
				tokens.put("report_type", reportType);
				tokens.put("api_version", version);
				filename = pdrBatcherTokenResolver.process(fileMask, tokens);
			}

			// report a single file for the generated name
			Util_Logger.debug(logger, "Polling directory: " + url);
			FtpFileInfo fileInfo = new FtpFileInfo();
			fileInfo.setFilename(filename);
			fileInfo.setFileType(FtpFileTypeEnum.FILE);
			// Size and modified date stay unset because nothing is fetched while listing.
			fileInfo.setSize(null);
			fileInfo.setModifiedDate(null, false);
			results.put(fileInfo.getFilename(), fileInfo);
			Util_Logger.debug(logger, "Detected " + results.size() + " files");
		}
		catch (Exception ex)
		{
			Util_Logger.error(logger, "Error listing directory " + dir + " from json API: " + ex.getMessage());			
		}
		return results;
	}
		
	private String getURL(String input) throws Exception
	{
		String url = null;
		if (input.toUpperCase().startsWith("HTTP://"))
		{
			url = input;
		}
		else if (input.toUpperCase().startsWith("HTTPS://"))
		{
			url = input;
		}
		else
		{
			String[] columns = Util.getColumns(input, '?');
			String path = columns[0];
			String query = pdrBatcherTokenResolver.process( columns.length > 1 ? columns[1] : ""); // resolve tokens within query params
			// URLEncoder also escapes '=' and '&', so both are put back to keep the name=value
			// pairs. For example "from=a b&to=c" becomes "from=a+b&to=c".
			query = URLEncoder.encode(query, "UTF-8").replace("%3D", "=").replace("%26", "&"); // encode the query (escape spaces etc), keeping its name=value&... structure
			// A '?' is added even when there is no query, so "reports/prices" becomes
			// "reports/prices?".
			path = path + "?" + query; // put back together again
			url = this.itsBaseURL + '/' + path;				
		}
		return url;
	}
	
	/**
	 * Downloads the resolved URL into destDirectory/fileName in chunks of itsTransferBufferSize
	 * bytes and returns the fileModifiedDate it was given, whether or not the transfer worked. A
	 * null connection from getHttpURLConnection fails at getInputStream and ends in the catch like
	 * any other error.
	 */
	public Date getFile(String sourceDirectory, String destDirectory, String fileName, Date fileModifiedDate) throws Exception 
	{
		OutputStream os = null;
		InputStream is = null;
		File outputFile = null;
		HttpURLConnection con = null;
		try
		{
			String fullPath = this.getURL(sourceDirectory);
			con = getHttpURLConnection(fullPath);
			outputFile = new File(destDirectory + '/' + fileName);
			os = new BufferedOutputStream(new FileOutputStream(outputFile));
			int count = 0;
			int totalCount = 0;
			is = con.getInputStream();
			byte[] buff = new byte[this.itsTransferBufferSize];
			while ( (count=is.read(buff)) != -1) 
			{
				os.write(buff, 0, count);
				totalCount += count;
			}
			is.close();
			os.flush();
			os.close();
			con.disconnect();
		}
		catch (Exception ex)
		{
			// Each cleanup step is wrapped on its own because, depending on where the failure
			// happened, any of these references may still be null.
			try { is.close();} 	   catch (Exception e) { }
			try { os.close(); }    catch (Exception e) { }
			try { con.disconnect(); }    catch (Exception e) { }
			// Deleting the partial output leaves no truncated file behind in the destination
			// directory.
			try { FileUtilities.deleteFile(outputFile); } catch (Exception e) { }
			Util_Logger.error(logger, "Error transferring file " + fileName + " from web: " + ex.getMessage());			
		}	
		return fileModifiedDate;
	}

	public void putFile(String sourceFile, String destDirectory, String fileName, Date fileModifiedDate, boolean binaryTransfer) throws Exception 
	{
		throw new Exception("JSON connection does not support a file put operation");		
	}
			
	/**
	 * Deleting is a silent no-op, unlike put and rename, which throw.
	 */
	public void deleteFile(String directory, String fileName) throws Exception 
	{
		// do nothing
	}
	
	public void setBandwidthThrottle(int bytesPerSecond) 
	{
		// not supported
	}

	public void setTransferBufferSize(int transferBufferSize) 
	{
		this.itsTransferBufferSize = transferBufferSize;
	}

	public void disconnect() 
	{
		// do nothing
	}

	public boolean exists(String directory, String filename) 
	{
		// True for any arguments; the FtpFileInfo overload below delegates here.
		return true; // this will not be supported
	}

	public boolean exists(FtpFileInfo ftpFileInfo) throws Exception 
	{
		return this.exists(ftpFileInfo.getDirectory(), ftpFileInfo.getFilename());
	}

	public void renameFile(String fromDir, String fromFilename, String toDir, String toFilename) throws Exception 
	{
		throw new Exception("JSON connection does not support a file rename operation");		
	}

	public boolean logOperations() 
	{
		return false;
	}

	public pdrFileLockInt lockFile(FtpFileInfo ftpFile)
	{
		// Returns a pdrFileLockNone, and releaseFileLock ignores whatever lock it is given.
		return new pdrFileLockNone();
	}

	public void releaseFileLock(pdrFileLockInt fileLock)
	{
		// not supported
	}

}
