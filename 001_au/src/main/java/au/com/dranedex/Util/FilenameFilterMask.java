package au.com.dranedex.Util;

import java.io.File;
import java.io.FilenameFilter;

/**
 * File name filter built from a file mask such as *.jar (a comma list of masks, * and ? wildcards, case ignored).
 * Directories are always accepted so that a recursive walk can descend into them.
 */
public class FilenameFilterMask implements FilenameFilter
{
	private String[] itsFileMask;

	public FilenameFilterMask(String inFileMask)
	{
		itsFileMask = inFileMask.split(",");
	}

	@Override
	public boolean accept(File dir, String name)
	{
		return new File(dir, name).isDirectory() || Util.checkFileMask(name, itsFileMask, null);
	}
}
