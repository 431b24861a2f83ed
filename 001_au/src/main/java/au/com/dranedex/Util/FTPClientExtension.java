/*
 * Exposes the inherited throttler of ProFTPClient so callers can set a bytes-per-second limit or
 * remove it.
 */
package au.com.dranedex.Util;

import com.enterprisedt.net.ftp.BandwidthThrottler;
import com.enterprisedt.net.ftp.pro.ProFTPClient;

class FTPClientExtension extends ProFTPClient
{
	public void setBandwidthThrottle(int bytesPerSecond)
	{
		throttler = new BandwidthThrottler(bytesPerSecond);
	}
	
	public void resetBandwidthThrottle()
	{
		throttler = null;
	}

}
