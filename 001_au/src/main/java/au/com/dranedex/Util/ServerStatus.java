/*
 * Snapshot of memory, swap and CPU figures plus per-filesystem storage, held in public fields.
 */
package au.com.dranedex.Util;

import java.util.List;

class ServerStatus {
	public long CommittedVirtualMemorySize;
	public long TotalSwapSpaceSize;
	public long FreeSwapSpaceSize;
	public long ProcessCpuTime;
	public long FreePhysicalMemorySize;
	public long TotalPhysicalMemorySize;
	/**
	 * CPU loads are doubles, unlike the long counters above.
	 */
	public double SystemCpuLoad;
	public double ProcessCpuLoad;
	public List<FilesystemStatus> Storage;
}
