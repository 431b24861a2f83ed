package au.com.dranedex.Pdr.Batcher.Transport;

import au.com.dranedex.Util.FileUtilities;
import au.com.dranedex.Util.FtpConnectionInt;
import au.com.dranedex.Util.FtpFileInfo;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements a pdrConnectionInt transport over an FTP session borrowed from an FtpConnectionPool
 * by pdrConnectionFactoryFtp (which returns it to the pool in freeConnection).
 * FtpExceptions are passed on to the caller so that reply codes can be checked.
 *
 * lockFile: This version of the transport does not implement file locks
 */
public class pdrConnectionFtp implements pdrConnectionInt
{
	private String itsDataSourceId;
	private FtpConnectionInt itsFtp;

	public pdrConnectionFtp(String DataSourceId, FtpConnectionInt Ftp)
	{
		itsDataSourceId = DataSourceId;
		itsFtp = Ftp;
	}

	// the pooled FTP session, handed back to the pool by the factory
	FtpConnectionInt getFtpConnection()
	{
		return( itsFtp );
	}

	// return the data source id
	public String getDataSourceId()
	{
		return( itsDataSourceId );
	}

	// do we support ftp-like modified timestamps on files
	public boolean supportsFileTimestamps()
	{
		return( true );
	}

	// do we support ftp-like file masks
	public boolean supportsFileMasks()
	{
		return( true );
	}

	public void makeDir( String Dir ) throws Exception
	{
		itsFtp.mkdir( Dir );
	}

	public void changeDir( String Dir ) throws Exception
	{
		itsFtp.chdir( Dir );
	}

	public Map<String, FtpFileInfo> listFiles( String Dir, String Mask ) throws Exception
	{
		Map<String, FtpFileInfo> Info = new HashMap<String, FtpFileInfo>();
		FtpFileInfo[] FileList = itsFtp.dir( Dir, Mask );

		if( FileList != null )
		{
			for( FtpFileInfo F: FileList )
				Info.put( F.getFilename(), F );
		}
		return( Info );
	}

	public Date getFile( String SourceDir, String DestDir, String Filename, Date Timestamp ) throws Exception
	{
		itsFtp.chdir( SourceDir );
		itsFtp.get( DestDir, Filename );
		if( Timestamp != null )
			new File( DestDir, Filename ).setLastModified( Timestamp.getTime() );
		return( null );
	}

	public void putFile( String SourceDir, String Filename, String DestDir, Date Timestamp, boolean IsDeleteSourceFile ) throws Exception
	{
		itsFtp.chdir( DestDir );
		itsFtp.put( SourceDir + "/" + Filename, Filename );
		if( IsDeleteSourceFile )
			FileUtilities.deleteFile( SourceDir + "/" + Filename );
	}

	public void deleteFile( String Dir, String Filename ) throws Exception
	{
		itsFtp.delete( Dir + "/" + Filename );
	}

	public void setBandwidthThrottle( int BandWidth )
	{
		itsFtp.setBandwidthThrottle( BandWidth );
	}

	public void setTransferBufferSize( int Size )
	{
		itsFtp.setTransferBufferSize( Size );
	}

	public void disconnect() throws Exception
	{
		itsFtp.disconnect();
	}

	public boolean exists( String Dir, String FileName ) throws Exception
	{
		return( itsFtp.exists( Dir, FileName ) );
	}

	public boolean exists( FtpFileInfo Info ) throws Exception
	{
		return( itsFtp.exists( Info ) );
	}

	public void renameFile( String FromDir, String FromFileName, String ToDir, String ToFileName ) throws Exception
	{
		itsFtp.rename( FromDir + "/" + FromFileName, ToDir + "/" + ToFileName );
	}

	public boolean logOperations()
	{
		return( true );
	}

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
