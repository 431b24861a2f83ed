/*
 * Tracks the newest modification date seen and the file names seen at that date, so a later poll
 * can tell whether a file is new. updateCache admits a file only when isLater accepts it.
 * filenamesToStr and filenamesFromStr turn the name list into a colon-joined string and back.
 */
package au.com.dranedex.Pdr.Batcher.Transport;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class fileDetailWeb
{
	private static final String SEP = ":";
	public Date modifiedDate;
	public List<String> filenames = new ArrayList<String>();
	
	public fileDetailWeb()
	{
		
	}

	public String filenamesToStr()
	{
		StringBuilder tempStr = new StringBuilder();
		String sep = "";
		for (String filename : filenames)
		{
			tempStr.append(sep);
			sep = SEP;
			tempStr.append(filename);
		}
		return tempStr.toString();
	}
	
	public void filenamesFromStr(String filenamesStr)
	{
		this.filenames.clear();
		String[] files = filenamesStr.split(SEP);
		for (String filename : files)
		{
			this.filenames.add(filename);
		}
	}
	
	public boolean isLater(String filename, Date modifiedDate)
	{
		if (modifiedDate != null)
		{
			if (modifiedDate.before(this.modifiedDate))
				return false;
			else if (modifiedDate.equals(this.modifiedDate))
				return !filenames.contains(filename);
			else
				return true;
		}
		else
		{
			// modified date is not available
			// assume that file is later only if
			// bigger than any file in 'seen' files
			boolean isLater = false;
			// With no date, a name counts as later if it sorts above at least one seen name; for
			// example "b" against ["a","c"] is later, and an empty list gives false.
			for (String testFilename : filenames)
				isLater = isLater || (filename.compareTo(testFilename) > 0);
			return isLater;
		}
	}
	
	public void updateCache(String filename, Date modifiedDate)
	{
		if (isLater(filename, modifiedDate))
		{
			if (modifiedDate != null)
			{
				// An equal date keeps the existing names and appends this one, while a newer date
				// restarts the list with only this name.
				if (modifiedDate.after(this.modifiedDate))
				{
					this.modifiedDate = modifiedDate;
					this.filenames.clear();
				}
			}
			else
			{
				this.filenames.clear();
			}
			filenames.add(filename);
		}
	}
	
}
