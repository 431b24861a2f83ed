/*
 * Filename filter for local listings; it stores the mask, but accept admits every entry.
 */
package au.com.dranedex.Pdr.Batcher.Transport;

import java.io.File;
import java.io.FilenameFilter;

class pdrConnectionLocalFilter implements FilenameFilter
{
	private String itsMask;
	
	public pdrConnectionLocalFilter(String Mask )
	{
		itsMask = Mask;
	}

	public boolean accept( File fDir, String sName ) 
	{
		return( true );
	}
}
