package au.com.dranedex.Pdr.Common;

/**
 * Units of the job size held in a {@link pdrPerformanceRec}
 */
public enum pdrPerformanceJobSizeUnits {
	BYTES
}
