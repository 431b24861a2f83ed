/*
 * Implements the connection interface on the local file system, so batch steps can list, copy,
 * move, rename and delete files as they would on a remote transport. Directory arguments use '/'
 * and are converted by fixDir, and file paths are joined with the platform separator captured in
 * the constructor. File operations go through FileUtilities, and their failures are rethrown with
 * the full paths in the message. Throttling, buffer size and disconnect do nothing here.
 */
package au.com.dranedex.Pdr.Batcher.Transport;

import au.com.dranedex.Util.FileUtilities;
import au.com.dranedex.Util.FtpFileInfo;
import au.com.dranedex.Util.FtpFileTypeEnum;
import au.com.dranedex.Util.Util;
import au.com.dranedex.Util.Util_Logger;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class pdrConnectionLocal implements pdrConnectionInt
{
	private static Logger logger = LoggerFactory.getLogger(pdrConnectionLocal.class);
    private String itsCurrentDir;
    private String itsPathSeparator;
    private String itsDataSourceId;
    
	public pdrConnectionLocal(String DataSourceId )
	{
		itsDataSourceId = DataSourceId;
	    // A File is built only to read the static separatorChar, e.g. '\' on Windows; nothing is
	    // created on disk.
	    File Temp = new File( "0" );
		itsPathSeparator = Character.toString( Temp.separatorChar );	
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

	/**
	 * Example: "in/new" becomes "in\new" on Windows and is unchanged where the separator is
	 * already '/'.
	 */
	protected String fixDir( String Dir)
	{
		// fix path
		return( Util.replaceAll( Dir, "/", itsPathSeparator ) );
	}
	
	public void makeDir( String Dir ) throws Exception 
	{
		File NewDir = new File( fixDir( Dir ) );
		
		// make directory if we need to
		if( !NewDir.exists() )
		{
			Util_Logger.info(logger, "Creating local directory: " + NewDir.getPath() );
			// mkdirs also creates missing parents, and a false return becomes an exception. An
			// existing path is left alone, even if it is a plain file.
			if( !NewDir.mkdirs() )
				throw new Exception( "Error creating new directory " + NewDir.getPath() );
		}
	}
	
	public void changeDir( String Dir ) throws Exception 
	{
		itsCurrentDir = fixDir( Dir );
		
		File NewDir = new File( Dir );
		if( !NewDir.exists() )
			throw new Exception( "Error changing to non-existant local directory " + Dir );

		if( !NewDir.isDirectory() )
			throw new Exception( "Error changing to local directory " + Dir + ", this is not a directory" );
	}
	
	public Map<String, FtpFileInfo> listFiles( String Dir, String Mask ) throws Exception
	{
		Map<String, FtpFileInfo> Info = new HashMap<String, FtpFileInfo>();
		Dir = fixDir( Dir );
			
		// The filter is built from Mask. listFiles gives null when the path is missing, not a
		// directory or unreadable, which yields an empty map.
		File[] FileList = new File( Dir ).listFiles( new pdrConnectionLocalFilter( Mask ) );

		if( FileList != null )
		{
			for(File F: FileList)
			{
				FtpFileInfo NewFile = new FtpFileInfo();
				NewFile.setDirectory( new String( Dir ) );
				NewFile.setFilename( new String( F.getName() ) );
				NewFile.setSize( F.length() );
				NewFile.setModifiedDate( new Date( F.lastModified() ), true );
				
				if( F.isDirectory() )
					NewFile.setFileType( FtpFileTypeEnum.DIRECTORY );
				else
					NewFile.setFileType( FtpFileTypeEnum.FILE );
				
				// Keyed by bare name, so subdirectories sit alongside files and differ only in
				// file type.
				Info.put( NewFile.getFilename(), NewFile );
			}
			FileList=null;
		}
		return( Info );
	}

	/**
	 * Shared by getFile and by putFile when the source is kept. The copy takes the source's name,
	 * and a non-null Timestamp is stamped on it only after the copy succeeds.
	 */
	private void copyFile( String SourceDir, String DestDir, String Filename, Date Timestamp ) throws Exception
	{
		SourceDir = fixDir( SourceDir );
		DestDir = fixDir( DestDir );
		
		// copy file and optionally set timestamp
		File SourceFile = new File( SourceDir + itsPathSeparator + Filename );
		File DestFile = new File( DestDir + itsPathSeparator + Filename );
		try
		{
			FileUtilities.copy( SourceFile, DestFile );
		}
		catch( Exception e )
		{
			throw new Exception( "Error copying " + SourceFile.getPath() + " to " + DestFile.getPath() + ": " + e.getMessage() );
		}
		if( Timestamp != null )
			DestFile.setLastModified( Timestamp.getTime() );					
	}

	/**
	 * Same path building and timestamp rule as copyFile, but the source is renamed into DestDir
	 * instead of copied.
	 */
	private void moveFile( String SourceDir, String DestDir, String Filename, Date Timestamp ) throws Exception
	{
		SourceDir = fixDir( SourceDir );
		DestDir = fixDir( DestDir );
		
		// move file and optionally set timestamp
		File SourceFile = new File( SourceDir + itsPathSeparator + Filename );
		File DestFile = new File( DestDir + itsPathSeparator + Filename );
		try
		{
			FileUtilities.renameFile( SourceFile, DestFile );
		}
		catch( Exception e )
		{
			throw new Exception( "Error moving " + SourceFile.getPath() + " to " + DestFile.getPath() + ": " + e.getMessage() );
		}
		if( Timestamp != null )
			DestFile.setLastModified( Timestamp.getTime() );					
	}

	/**
	 * Returns null rather than a timestamp. Note that the argument order differs from putFile,
	 * which takes Filename before DestDir.
	 */
	public Date getFile( String SourceDir, String DestDir, String Filename, Date Timestamp ) throws Exception 
	{
		copyFile( SourceDir, DestDir, Filename, Timestamp );
		return( null );
	}
	
	public void putFile( String SourceDir, String Filename, String DestDir, Date Timestamp, boolean IsDeleteSourceFile ) throws Exception 
	{
		// Example: putFile("out", "a.csv", "sent", null, true) moves the file, leaving only
		// sent/a.csv; with false, both copies remain.
		if( IsDeleteSourceFile )
		{
			moveFile( SourceDir, DestDir, Filename, Timestamp );
		}
		else
		{
			copyFile( SourceDir, DestDir, Filename, Timestamp );
		}
	}
	
	public void deleteFile( String Dir, String Filename ) throws Exception 
	{
		Dir = fixDir( Dir );
		
		// delete file
		String FullFilename = Dir + itsPathSeparator + Filename;
		try
		{
			FileUtilities.deleteFile( FullFilename );
		}
		catch( Exception e )
		{
			throw new Exception( "Error deleting local file " + FullFilename + ": " + e.getMessage() );
		}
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
	
	public boolean exists( String Dir, String FileName )
	{
		// Joined with '/' before fixDir so that separator is converted too. A missing file gives
		// false, not an exception.
		String FullFilename = fixDir( Dir + "/" + FileName );
		File F = new File( FullFilename );
		return( F.exists() );
	}

	public boolean exists( FtpFileInfo Info ) throws Exception 
	{
		return( exists( Info.getDirectory(), Info.getFilename() ) );
	}

	
	/**
	 * Unlike moveFile, the name may change as well as the directory, and no timestamp is set.
	 */
	public void renameFile( String FromDir, String FromFileName, String ToDir, String ToFileName ) throws Exception 
	{
		FromDir = fixDir( FromDir );
		ToDir = fixDir( ToDir );
		
		// rename file
		File FromFile = new File( FromDir + itsPathSeparator + FromFileName );
		File ToFile = new File( ToDir + itsPathSeparator + ToFileName );
		try
		{
			FileUtilities.renameFile( FromFile, ToFile );
		}
		catch( Exception e )
		{
			throw new Exception( "Error renaming " + FromFile.getPath() + " to " + ToFile.getPath() + ": " + e.getMessage() );
		}
	}

	public boolean logOperations()
	{
		return( false );
	}
	
	public pdrFileLockInt lockFile( FtpFileInfo Info )
	{
		pdrFileLockLocal FileLock = new pdrFileLockLocal();
		FileLock.lockFile(Info);
		return( FileLock );
	}

	/**
	 * Null is accepted, so whatever lockFile returned can be handed back without a check.
	 */
	public void releaseFileLock( pdrFileLockInt FileLock )
	{
		if( FileLock != null )
			FileLock.release();
	}
}
