/*
 * Answers a GET request with a JSON snapshot of the server: memory, swap and CPU figures come from
 * the platform operating system bean, the filesystem status comes from FilesystemManager, and
 * JsonUtilities serialises the result.
 */
package au.com.dranedex.Util;

import java.lang.management.ManagementFactory;

import com.sun.management.OperatingSystemMXBean;

/**
 * A web API class for showing the memory, CPU and filesystem usage of the server
 */

@WebPath("/api/server/status")
public class WebAPIServerStatus {

	@WebGET(Action=AuthorisationActionEnum.READ)
	@WebContent(WebContent.MediaType.APPLICATION_JSON)
	public String getStatus() throws Exception {

		// The cast reaches the extra com.sun.management metrics, and a JVM whose bean is not of
		// that type throws ClassCastException here.
		OperatingSystemMXBean os = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
		ServerStatus status = new ServerStatus();
		status.CommittedVirtualMemorySize = os.getCommittedVirtualMemorySize();
		status.TotalSwapSpaceSize = os.getTotalSwapSpaceSize();
		status.FreeSwapSpaceSize = os.getFreeSwapSpaceSize();
		status.ProcessCpuTime = os.getProcessCpuTime();
		status.FreePhysicalMemorySize = os.getFreeMemorySize();
		status.TotalPhysicalMemorySize = os.getTotalMemorySize();
		// Both CPU loads are fractions from 0 to 1, and they are negative when the value is
		// unavailable.
		status.SystemCpuLoad = os.getCpuLoad();
		status.ProcessCpuLoad = os.getProcessCpuLoad();
		status.Storage = FilesystemManager.getInstance().getStatus();

		return JsonUtilities.toJson(status);
	}
}
