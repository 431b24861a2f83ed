/*
 * Checked exception for FTP failures that carries the server reply code, with -1 meaning no code
 * was given.
 */
package au.com.dranedex.Util;

public class FtpException
	extends Exception
{
	private int itsReplyCode;
	
	public FtpException(String pMessage)
	{
		this(pMessage,-1);
	}
	
	public FtpException(String pMessage,int pReplyCode)
	{
		super(pMessage);
		itsReplyCode = pReplyCode;
	}
	
	public FtpException(Exception pException,int pReplyCode)
	{
		super(pException);
		itsReplyCode = pReplyCode;
	}
	
	public int getReplyCode()
	{
		return itsReplyCode;
	}
}
