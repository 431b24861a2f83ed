package au.com.dranedex.Util;

import java.util.Date;

/**
 * This class contains information about a file on the FTP server.<p>
 */

public class FtpFileInfo implements Cloneable
{
	/**
	 * Name and Extension are derived from Filename and are set only by setFilename.
	 */
	private String Filename;
	private String Directory;
	private FtpFileTypeEnum FileType;
	private Date ModifiedDate;
	/**
	 * False when the server gave the time only to the minute, so dates differing by seconds may
	 * compare equal.
	 */
	private boolean ModifiedDateExact;
	private String Name;
	private String Extension;
	private Long Size;
	
	/**
	 * Get the filename of this file object without any directory information.<p>
	 * 
	 * @return the filename of this file object.
	 */
	
	public String getFilename()
	{
		return Filename;
	}
	
	/**
	 * Creates and returns a copy of this object.<p>
	 * 
	 * Note that this is a shallow copy: the fields of the clone refer to the
	 * same objects as the fields of the original.
	 * 
	 * @return clone of this object
	 */
	
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		// override method for public access
		return super.clone();
	}
	
	/**
	 * Sets the filename of this file. <p>
	 * 
	 * This method also takes care of splitting the filename into the file 
	 * name and extension.
	 * 
	 * @param pFilename is the name of the file
	 */
	
	public void setFilename(String pFilename)
	{
		Filename = pFilename;
		// The split is at the last dot. "a.tar.gz" gives Name "a.tar" and Extension "gz"; "README"
		// gives Extension null; ".profile" gives Name "" and Extension "profile"; "data." gives
		// Extension "". A null filename throws NullPointerException.
		int lPos = pFilename.lastIndexOf(".");
		if (lPos < 0)
		{
			Name = pFilename;
			Extension = null;
		}
		else
		{
			Name = pFilename.substring(0,lPos);
			Extension = pFilename.substring(lPos + 1,pFilename.length());
		}
	}
	
	/**
	 * Sets this file's type.<p>
	 *
	 * @param pFileType is the file type.
	 */
	
	public void setFileType(FtpFileTypeEnum pFileType)
	{
		FileType = pFileType;
	}
	
	/**
	 * Returns whether or not this file represents a directory.<p>
	 * 
	 * This method simply tests whether the file type is "DIRECTORY" and 
	 * returns the result.
	 * 
	 * @return true if this file object represents a directory, false otherwise.
	 */
	
	public boolean isDirectory()
	{
		// A file with no type set counts as not a directory.
		return (FileType == FtpFileTypeEnum.DIRECTORY);
	}
	
	/**
	 * Return the last modified date of this file (if known).<p>
	 * 
	 * @return the last modified date of this file, or null if this is not known
	 * by this file object.
	 */
	
	public Date getModifiedDate()
	{
		return ModifiedDate;
	}
	
	/**
	 * Returns whether the ModifiedDate is exact or not.<p>
	 * 
	 * Some FTP servers do not return the seconds of the modified date of a 
	 * file (e.g. an FTP "LIST" command has a precision of one minute).
	 * 
	 * @return true if the "ModifiedDate" field is exact to the second, false
	 * otherwise
	 */
	
	public boolean getModifiedDateExact()
	{
		return ModifiedDateExact;
	}
	
	/**
	 * Sets the last modified date of this file object.<p>
	 * 
	 * The second parameter specifies if the "ModifiedDate" field is exact
	 * or not (ie some FTP servers only return to the minute).<p>
	 * 
	 * @param pModifiedDate is the modified date of this file, or <code>null</code>
	 *                      if this is not known.
	 * @param pModifiedDateExact indicates whether the modified date field is
	 *                           exact to the second (true), or whether this 
	 *                           field only contains the date and time to the 
	 *                           minute. 
	 */
	
	public void setModifiedDate(Date pModifiedDate, boolean pModifiedDateExact)
	{
		ModifiedDate = pModifiedDate;
		ModifiedDateExact = pModifiedDateExact;
	}
	
	/**
	 * Returns the directory of the file object.<p>
	 * 
	 * @return the directory containing the file object or null if it has
	 *         not been set.
	 */
	
	public String getDirectory()
	{
		return Directory;
	}
	
	/**
	 * Sets the directory of the file object.<p>
	 *
	 * @param pDirectory this file's directory.
	 */
	
	public void setDirectory(String pDirectory)
	{
		Directory = pDirectory;
	}
	
	/**
	 * Return the file extension based on the text after the last "." in the
	 * filename.<p>
	 * 
	 * @return the extension of the file assuming that the extension is 
	 *         everything after the last "." in the file name.
	 */
	
	public String getExtension()
	{
		return Extension;
	}
	
	/**
	 * Return the name of the file (i.e. not the extension) based on the text 
	 * before the last "." in the filename.<p>
	 * 
	 * @return the name of the file
	 */
	
	public String getName()
	{
		return Name;
	}
	
	/**
	 * Returns the size of the file on the FTP server.<p>
	 * 
	 * @return the size of the file in bytes.
	 */
	
	public Long getSize()
	{
		return Size;
	}
	
	/**
	 * Sets the size of the file on the FTP server.<p>
	 *
	 * @param pSize the size of the file in bytes.
	 */
	
	public void setSize(Long pSize)
	{
		Size = pSize;
	}
	
	/**
	 * Returns the entire path of this FTP file.<p>
	 * 
	 * This method assumes that forward slashes ('/') are used to delimit paths.
	 * If this is not the case then calling method must do any required 
	 * conversions.
	 * 
	 * @return the directory and filename joined by a '/'
	 */
	
	public String getPath()
	{
		// Directory is joined as given, with no separator trimmed. "/in" and "a.txt" give
		// "/in/a.txt"; a directory of "/" gives "//a.txt".
		return Directory + "/" + Filename;
	}
}
