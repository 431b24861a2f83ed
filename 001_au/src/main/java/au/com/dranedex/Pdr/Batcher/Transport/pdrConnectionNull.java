/*
 * Implements the connection interface with no storage behind it: directory and file operations
 * return at once, listings are empty, existence checks report false and getFile returns null.
 * Timestamp and mask support are both reported as absent, so a source of this type never yields
 * files.
 */
package au.com.dranedex.Pdr.Batcher.Transport;

import au.com.dranedex.Util.FtpFileInfo;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class pdrConnectionNull implements pdrConnectionInt
{
	private static Logger logger = LoggerFactory.getLogger(pdrConnectionNull.class);
    private String itsDataSourceId;
    
	public pdrConnectionNull(String DataSourceId )
	{
		itsDataSourceId = DataSourceId;	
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
		return( false ); 
	}
	
	public void makeDir( String Dir ) throws Exception 
	{
		return;
	}
	
	public void changeDir( String Dir ) throws Exception 
	{
		return;
	}
	
	/**
	 * A new empty map on each call, so callers may add to it without affecting later listings.
	 */
	public Map<String, FtpFileInfo> listFiles( String Dir, String Mask ) throws Exception
	{
		Map<String, FtpFileInfo> Info = new HashMap<String, FtpFileInfo>();		
		return( Info );
	}

	/**
	 * Returns null whatever Timestamp was passed in.
	 */
	public Date getFile( String SourceDir, String DestDir, String Filename, Date Timestamp ) throws Exception 
	{
		return( null );
	}
	
	public void putFile( String SourceDir, String Filename, String DestDir, Date Timestamp, boolean IsDeleteSourceFile ) throws Exception 
	{
		return;
	}
	
	public void deleteFile( String Dir, String Filename ) throws Exception 
	{
		return;
	}

	public void setBandwidthThrottle( int BandWidth )
	{
		return;
	}
	
	public void setTransferBufferSize( int Size )
	{
		return;
	}

	public void disconnect()
	{
		return;
	}
	
	/**
	 * Always false, so exists(Info) below also reports false for every entry.
	 */
	public boolean exists( String Dir, String FileName )
	{
		return( false );
	}

	public boolean exists( FtpFileInfo Info ) throws Exception 
	{
		return( exists( Info.getDirectory(), Info.getFilename() ) );
	}

	public void renameFile( String FromDir, String FromFileName, String ToDir, String ToFileName ) throws Exception 
	{
		return;
	}

	
	public boolean logOperations()
	{
		return( false );
	}
	
	/**
	 * Returns a pdrFileLockNone after calling its lockFile with the entry; releaseFileLock
	 * releases it unless it is null.
	 */
	public pdrFileLockInt lockFile( FtpFileInfo Info )
	{
		pdrFileLockNone FileLock = new pdrFileLockNone();
		FileLock.lockFile(Info);
		return( FileLock );
	}

	public void releaseFileLock( pdrFileLockInt FileLock )
	{
		if( FileLock != null )
			FileLock.release();
	}
}
