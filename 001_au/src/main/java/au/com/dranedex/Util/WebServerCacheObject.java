package au.com.dranedex.Util;

/**
 * Cache existing object
 * 
 */
class WebServerCacheObject
{
	// file
	public String Filename;
	
	// timestamp read
	public long Timestamp;
	
	// data read for file
	public byte[] Data;
}
