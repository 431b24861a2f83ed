/*
 * Reads files over HTTP or HTTPS with HttpURLConnection, treating the server as a read-only
 * source. listFiles fetches the URL from getURL. It either scans an HTML page line by line through
 * processHttpLine for quoted links under the directory, or treats any other content type as a
 * single file. getFile streams a URL to a local file. Every request goes through
 * getHttpURLConnection, which applies the proxy and timeouts. Put, delete, rename and directory
 * creation throw, while listing and fetch errors are logged instead.
 */
package au.com.dranedex.Pdr.Batcher.Transport;

import au.com.dranedex.Util.FileUtilities;
import au.com.dranedex.Util.FtpFileInfo;
import au.com.dranedex.Util.FtpFileTypeEnum;
import au.com.dranedex.Util.Util;
import au.com.dranedex.Util.Util_Logger;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class pdrConnectionWeb implements pdrConnectionInt
{
	private static Logger logger = LoggerFactory.getLogger(pdrConnectionWeb.class);
	private String itsDataSourceId;
	/**
	 * Prefix for relative directories; getURL skips it when the directory is already an absolute
	 * http or https URL.
	 */
	private String itsBaseURL;
	private Proxy itsProxy;
	private String itsCurrentDir;
	private int itsTransferBufferSize;	// buffer size for transfers
	private int itsTimeoutConnectionSecs;	// timeout while waiting for a connection to be made
	private int itsTimeoutTransferSecs;	// timeout while waiting for data to come back from a connection

	// configuration parameters
	private boolean itsGetFileModifiedTime;
	
	public pdrConnectionWeb(String DataSourceId, String BaseURL, Proxy Px, int TimeoutConnectionSecs, int TimeoutTransferSecs, boolean GetFileModifiedTime )
	{
		itsDataSourceId = DataSourceId;
		itsBaseURL = BaseURL;
		itsProxy = Px;
		itsTransferBufferSize = 1024;
		itsTimeoutConnectionSecs = TimeoutConnectionSecs;	
		itsTimeoutTransferSecs = TimeoutTransferSecs;
		itsGetFileModifiedTime = GetFileModifiedTime;
	}
	
	// return the data source id
	public String getDataSourceId()
	{
		return( itsDataSourceId );
	}

	// do we support ftp-like modified timestamps on files
	public boolean supportsFileTimestamps()
	{
		return( false ); 
	}
	
	// do we support ftp-like file masks
	public boolean supportsFileMasks()
	{
		return( true ); 
	}

	public void makeDir( String Dir ) throws Exception 
	{
		throw new Exception( "Web connection does not support a directory create operation" );
	}
	
	public void changeDir( String Dir ) throws Exception 
	{
		itsCurrentDir = itsBaseURL + "/" + Dir;
	}
	
	/**
	 * Returns a connected GET request, or null after logging if the URL is malformed or connecting
	 * fails, so callers must cope with null. Seconds become milliseconds, e.g. 30 gives 30000, and
	 * zero leaves the wait unbounded.
	 */
	private HttpURLConnection getHttpURLConnection( String URL )
	{
		HttpURLConnection urlc = null;

		try 
		{
			java.net.URL url = new URL( URL );

			if( itsProxy == null )
			{
				// With no proxy configured the request goes direct, ignoring any JVM-wide proxy
				// settings.
				urlc = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
			}
			else
			{
				urlc = (HttpURLConnection) url.openConnection( itsProxy );
			}
			urlc.setRequestMethod( "GET" );
			urlc.setAllowUserInteraction(false);
			urlc.setDoInput(true);
			urlc.setConnectTimeout( itsTimeoutConnectionSecs * 1000 );
			urlc.setReadTimeout( itsTimeoutTransferSecs * 1000 );
			urlc.setUseCaches(false);
			urlc.connect();
		}
		catch( Exception e )
		{
			if( urlc != null )
				urlc.disconnect();
			urlc = null;
			Util_Logger.errorNoRaise(logger, "Error connecting to HTTP URL " + URL + ": " + e.getMessage() );
		}
		return( urlc );
	}
	
	/**
	 * Line arrives upper-cased, and each occurrence of the upper-cased Dir up to the next double
	 * quote is taken as a link. For Dir "data/in" and <A HREF="DATA/IN/F1.CSV">, the match is
	 * "DATA/IN/F1.CSV", and skipping 7+1 characters leaves "F1.CSV". Names therefore come out
	 * upper-case, while the stored directory keeps Dir's case.
	 */
	private void processHttpLine( String Line, String Dir, Map<String, FtpFileInfo> Info )
	{
		int StartPos = 0, EndPos = 0;
		while( Line.indexOf( Dir.toUpperCase(), StartPos ) > 0 )
		{
			StartPos = Line.indexOf( Dir.toUpperCase(), StartPos );
			EndPos = Line.indexOf( "\"", StartPos + 1 );
			if( EndPos > 0 )
			{
				String m = Line.substring( StartPos, EndPos );
				FtpFileInfo NewFile = new FtpFileInfo();
				NewFile.setDirectory( Dir );
				NewFile.setFilename( m.substring( Dir.length() + 1 ) );
				// Listing pages give no sizes, and fetching dates costs one extra request per
				// link.
				NewFile.setSize( null );
				if( itsGetFileModifiedTime )
					NewFile.setModifiedDate( getFileModifiedDate( NewFile.getDirectory(), NewFile.getFilename() ), true );
				else
					NewFile.setModifiedDate( null, false );
				NewFile.setFileType( FtpFileTypeEnum.FILE );
				Info.put( NewFile.getFilename(), NewFile );
			}
			// Stepping one character past the match lets the search find later links on the same
			// line; repeated names overwrite one entry.
			StartPos++;
		}
	}
	
	/**
	 * Reads Last-Modified only on HTTP 200. A null connection, another status or an exception
	 * leaves null, and a missing header gives 0, the epoch.
	 */
	private Date getFileModifiedDate( String Directory, String Filename )
	{
		Date ReturnValue = null;
		HttpURLConnection con = null;
		try
		{
			con = getHttpURLConnection( itsBaseURL + "/" + Directory + "/" + Filename );
			if( con.getResponseCode() == 200 )
			{
				ReturnValue = new Date( con.getLastModified() );
			}
			con.disconnect();
		}
		catch( Exception e )
		{
			ReturnValue = null;
		}
		finally
		{
			if( con != null )
				con.disconnect();
		}
		return( ReturnValue );
	}
	
	/**
	 * Failures, including a null connection, are logged and the map built so far is returned
	 * rather than thrown. A blank content type yields an empty map.
	 */
	public Map<String, FtpFileInfo> listFiles( String Dir, String Mask ) throws Exception
	{
		Map<String, FtpFileInfo> Info = new HashMap<String, FtpFileInfo>();		
		HttpURLConnection InConnection = null;
		try
		{
			String URL = getURL( Dir, null );
			Util_Logger.debug(logger, "Polling directory: " + URL );
			InConnection = getHttpURLConnection( getURL( Dir , null ) );
						
	    	if( !Util.isBlank(InConnection.getContentType()) )
	    	{
	    		Util_Logger.debug(logger, "Detected content type: " + InConnection.getContentType() );
	    		// A prefix test, so types with parameters such as "text/html; charset=UTF-8" still
	    		// count as HTML.
	    		if( InConnection.getContentType().toLowerCase().startsWith("text/html") )
	    		{
					BufferedReader in = new BufferedReader( new InputStreamReader( InConnection.getInputStream() ) );
					String inputLine;
					while ((inputLine = in.readLine()) != null)
					{
						processHttpLine( inputLine.toUpperCase(), Dir, Info );
					}
					in.close();
	    		}
	    		else
	    		{
					// Here Dir named a single file: "reports/daily.csv" splits into directory
					// "reports" and name "daily.csv". A Dir without '/' fails at this point and
					// ends in the logged error path.
					FtpFileInfo NewFile = new FtpFileInfo();
					NewFile.setDirectory( Dir.substring( 0, Dir.lastIndexOf("/") ) );
					NewFile.setFilename( Dir.substring( Dir.lastIndexOf("/") + 1 ) );
					NewFile.setSize( (long)InConnection.getContentLength() );
					NewFile.setModifiedDate( new Date( InConnection.getLastModified() ), true );
					NewFile.setFileType( FtpFileTypeEnum.FILE );
					Info.put( NewFile.getFilename(), NewFile );

	    		}
	    	}
	    	Util_Logger.debug(logger, "Detected " + Info.size() + " files" );
		}
		catch( Exception e )
		{
			try{ InConnection.disconnect(); }catch( Exception e2 ){}
			Util_Logger.error(logger, "Error listing directory " + Dir + " from web: " + e.getMessage() );
		}
		return( Info );
	}

	/**
	 * Absolute http or https directories, matched case-insensitively, are used as given. With base
	 * B, Dir "in" and Filename "a.txt" give "B/in/a.txt". The name is not added when it is blank
	 * or already ends Dir.
	 */
	private String getURL( String Dir, String Filename )
	{
		String URL = null;
    	if( Dir.toUpperCase().startsWith("HTTP://" ) )
    	{
    		URL = Dir;
    	}
    	else if( Dir.toUpperCase().startsWith("HTTPS://" ) )
    	{
    		URL = Dir;
    	}
    	else
    	{
    		URL = itsBaseURL + "/" + Dir;
    	}
	    if( !Util.isBlank( Filename ) && !Dir.endsWith( Filename ) )
	    	URL += "/" + Filename;
	    return( URL );
	}

	/**
	 * Returns the timestamp to record. That is the server's Last-Modified when dates were not
	 * fetched at listing time and the header is present, otherwise the Timestamp passed in. On
	 * failure the streams and connection are closed, the partial file is deleted and the error is
	 * logged, and no exception reaches the caller.
	 */
	public Date getFile( String SourceDir, String DestDir, String Filename, Date Timestamp ) throws Exception 
	{
	    OutputStream out = null;
	    InputStream in = null;
		File OutFile = null;
	    HttpURLConnection InConnection = null;
		try
		{
			InConnection = getHttpURLConnection( getURL( SourceDir , Filename ) );
			
			OutFile = new File( DestDir + "/" + Filename );
			out = new BufferedOutputStream( new FileOutputStream( OutFile ) );
			int BytesRead = 0, BytesTotal = 0;
		    in = InConnection.getInputStream();
		    byte[] data = new byte[itsTransferBufferSize];
		    while( ( BytesRead = in.read( data ) ) != -1 ) 
		    {
		    	out.write( data, 0, BytesRead );
		    	BytesTotal += BytesRead;
		    }
		    in.close();
		    out.flush();
		    out.close();
			
	    	if( !itsGetFileModifiedTime )
	    	{
	    		// process file modified date/time
	    		long ModifyTime = InConnection.getLastModified();
	    		// A value of 0 means there was no header, so the file keeps its write time.
	    		if( ModifyTime > 0 )
	    		{
	    			OutFile.setLastModified( ModifyTime );
	    			Timestamp = new Date( ModifyTime );
	    		}
	    	}

	    	InConnection.disconnect();
	    	InConnection = null;			
		}
		catch( Exception e )
		{
			try{ in.close(); }catch( Exception e2 ){}
			try{ out.close(); }catch( Exception e2 ){}
			try{ InConnection.disconnect(); InConnection = null; }catch( Exception e2 ){}
			try{ FileUtilities.deleteFile( OutFile );	}catch( Exception e2 ){}
			Util_Logger.error(logger, "Error transferring file " + Filename + " from web: " + e.getMessage() );
		}
	    return( Timestamp );
	}
	
	public void putFile( String SourceDir, String Filename, String DestDir, Date Timestamp, boolean IsDeleteSourceFile ) throws Exception 
	{
		throw new Exception( "Web connection does not support a file put operation" );
	}
	
	public void deleteFile( String Dir, String Filename ) throws Exception 
	{
		throw new Exception( "Web connection does not support a file delete operation" );
	}


	public void setBandwidthThrottle( int BandWidth )
	{
		return;
	}
	
	/**
	 * Size must be positive: with a zero-length buffer, read keeps returning 0, so getFile's loop
	 * never sees -1.
	 */
	public void setTransferBufferSize( int Size )
	{
		itsTransferBufferSize = Size;
	}
	
	public void disconnect()
	{
		return;
	}
	
	public boolean exists( String Dir, String FileName )
	{
		return( true );
	}
	
	public boolean exists( FtpFileInfo Info ) throws Exception 
	{
		return( exists( Info.getDirectory(), Info.getFilename() ) );
	}
	
	public void renameFile( String FromDir, String FromFileName, String ToDir, String ToFileName ) throws Exception 
	{
		throw new Exception( "Web connection does not support a file rename operation" );
	}

	public boolean logOperations()
	{
		return( true );
	}
	
	/**
	 * A fresh pdrFileLockNone is returned without calling its lockFile, and releaseFileLock below
	 * ignores it.
	 */
	public pdrFileLockInt lockFile( FtpFileInfo Info )
	{
		return( new pdrFileLockNone() );
	}

	public void releaseFileLock( pdrFileLockInt FileLock )
	{
	}
}
