// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.BandwidthThrottler (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.ftp;

/** Limits the transfer rate to a threshold in bytes per second. */
public class BandwidthThrottler
{
    private int threshold;

    public BandwidthThrottler(int threshold)
    {
        this.threshold = threshold;
    }

    public int getThreshold() { return threshold; }
    public void setThreshold(int threshold) { this.threshold = threshold; }
}
