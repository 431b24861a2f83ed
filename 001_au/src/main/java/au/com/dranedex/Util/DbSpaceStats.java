/*
 * Holds space usage for one tablespace; setting used or total bytes recomputes free bytes and both
 * percentages once both are known.
 */
package au.com.dranedex.Util;

public class DbSpaceStats {

	private String TablespaceName;
	private Long UsedBytes;
	private Long FreeBytes;
	private Long TotalBytes;
	private Double PercentFree;
	private Double PercentUsed;
	
	public DbSpaceStats(String tablespaceName) {
		TablespaceName = tablespaceName;
	}
	
	public String getTablespaceName() {
		return TablespaceName;
	}
	
	public Long getUsedBytes() {
		return UsedBytes;
	}
	
	public void setUsedBytes(long usedBytes) {
		UsedBytes = usedBytes;
		deriveStats();
	}
	
	public Long getFreeBytes() {
		return FreeBytes;
	}
	
	public Long getTotalBytes() {
		return TotalBytes;
	}
	
	public void setTotalBytes(long totalBytes) {
		// A zero or negative total is ignored, keeping the previous total, so the ratios never
		// divide by zero.
		if (totalBytes > 0) {
			TotalBytes = totalBytes;
			deriveStats();
		}
	}
	
	public Double getPercentFree() {
		return PercentFree;
	}
	
	public Double getPercentUsed() {
		return PercentUsed;
	}
	
	private void deriveStats() {
		if ((TotalBytes != null) && (UsedBytes != null)) {
			FreeBytes = TotalBytes - UsedBytes;
			// Percentages are fractions, not scaled by 100: total 200, used 50 gives free 150,
			// 0.75 free, 0.25 used.
			PercentFree = (double)FreeBytes/TotalBytes;
			PercentUsed = (double)UsedBytes/TotalBytes;
		}
	}
}
