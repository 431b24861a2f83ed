/*
 * Scales a nanosecond count down by thousands to the largest unit reached, truncating at each
 * step: 2,500,000,000 becomes 2 seconds and 1,500 becomes 1 microseconds, while zero or a negative
 * count gives N/A.
 */
package au.com.dranedex.Util;

public class threadMonitorCPU
{
	private long _cpuTime;
	private String _cpuTimeUOM;
	
	public threadMonitorCPU(long inTime)
	{
		if (inTime > 1000) 
		{
			long tmp = inTime / 1000;
			if (tmp > 1000)
			{
				tmp = tmp / 1000;
				if (tmp > 1000)
				{
					_cpuTime = tmp / 1000;
					_cpuTimeUOM = "seconds";
				}
				else 
				{
					_cpuTime = tmp;
					_cpuTimeUOM = "milliseconds";		
				}
			}
			else 
			{
				_cpuTime = tmp;
				_cpuTimeUOM = "microseconds";
			}
		}
		else if (inTime > 0)
		{
			_cpuTime = inTime;
			_cpuTimeUOM = "nanoSeconds";
		}
		else 
		{
			_cpuTime = inTime;
			_cpuTimeUOM = "N/A";
		}
	}
	public long getCPUTime() 
	{
		return _cpuTime;
	}
	/**
	 * Returns the unit label, not the number.
	 */
	public String getCPUTimeValue() 
	{
		return _cpuTimeUOM;
	}
}
