/*
 * Holds one filesystem's byte counts and the fractions derived from them. Each setter recomputes
 * PercentFree and PercentFull, which stay 0 until TotalBytes is positive. For example, 250 used of
 * 1000 total gives a PercentFull of 0.25. DisplayName is fixed in the constructor as the path in
 * parentheses, followed by the store name when that name is not blank.
 */
package au.com.dranedex.Util;

public class FilesystemStatus {
	private String Path;
	private String Name;
	private String DisplayName;
    
	private long TotalBytes;
	private long UsedBytes;
	private long AvailBytes;
    
	private double PercentFree;
	private double PercentFull;
	
	public FilesystemStatus(String path, String name) {
		Path = path;
		Name = name;
        DisplayName = "(" + getPath() + ")";
        if (Util.isBlank(getName()) == false) {
        	DisplayName += " " + getName();
        }
	}
	
	private void deriveValues() {
		// The guard avoids dividing by zero; with a zero total the previous fractions are kept.
		if (TotalBytes > 0L) {
			PercentFree = 1.0 * ((double) AvailBytes) / ((double) TotalBytes);
			PercentFull = 1.0 * ((double) UsedBytes) / ((double) TotalBytes);
		}
	}

	public String getPath() {
		return Path;
	}

	public long getTotalBytes() {
		return TotalBytes;
	}

	public void setTotalBytes(long totalBytes) {
		TotalBytes = totalBytes;
		deriveValues();
	}

	public long getUsedBytes() {
		return UsedBytes;
	}

	public void setUsedBytes(long usedBytes) {
		UsedBytes = usedBytes;
		deriveValues();
	}

	public long getAvailBytes() {
		return AvailBytes;
	}

	public void setAvailBytes(long availBytes) {
		AvailBytes = availBytes;
		deriveValues();
	}

	public double getPercentFree() {
		return PercentFree;
	}

	public double getPercentFull() {
		return PercentFull;
	}

	public String getName() {
		return Name;
	}

	public String getDisplayName() {
		return DisplayName;
	}

}
