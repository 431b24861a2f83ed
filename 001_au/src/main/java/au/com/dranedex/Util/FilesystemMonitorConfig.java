/*
 * Holds the path monitors, which XStream reads as implicit Filesystem entries under a
 * FilesystemMonitor element. The list starts empty.
 */
package au.com.dranedex.Util;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;
import java.util.List;

@XStreamAlias("FilesystemMonitor")
public class FilesystemMonitorConfig {
    
	@XStreamImplicit
	public List<FilesystemMonitor> Filesystem;
	
    public FilesystemMonitorConfig() {
    	Filesystem = new ArrayList<FilesystemMonitor>();
    }
}
