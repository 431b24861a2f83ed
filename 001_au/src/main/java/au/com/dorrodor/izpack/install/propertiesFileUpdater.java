/*
 * Rewrites a key=value text file in place from the parameter list. run splits the parameters into
 * parallel key and value arrays, and processFile streams the file line by line through processLine
 * into a sibling ".tmp" file before putting it in place of the original. Matching keys are
 * rewritten or commented out, and every other line is copied unchanged, so comments and line order
 * are kept. Progress and errors go to the installer handler when one is given; without a handler,
 * errors go to standard error.
 */
package au.com.dorrodor.izpack.install;

import com.izforge.izpack.panels.process.AbstractUIProcessHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;

public class propertiesFileUpdater
{
	/**
	 * Splitting with limit -1 keeps trailing empty tokens, so "a=" gives two tokens and counts as
	 * a key line, while a line with no "=" gives one token and is copied as it is. Keys are
	 * compared trimmed and case-insensitively, and the first matching key wins. A null value
	 * comments out the whole original line, an empty value writes "# key", and any other value
	 * writes "key=value" using the caller's spelling of the key.
	 */
	private void processLine(String line, String[] keys, String[] values, PrintWriter out) throws Exception
	{
		String[] tokens = line.split("=", -1);
		if(tokens == null)
		{ out.println(line); }
		else if (tokens.length >= 2)
		{
			boolean matched = false;
			for(int i=0; i < keys.length; i++)
			{
				String key   = keys[i];
				String value = values[i];
				if(tokens[0].trim().equalsIgnoreCase(key))
				{
					if(value == null)
					{ out.println("# " + line); }
					else if(value.length() == 0)
					{ out.println("# " + key);  }
					else if(value.length() > 0)
					{ out.println(key + "=" + value); }
					matched=true;
					break;
				}
			}
			if(!matched)
			{ out.println(line); }
		}
		else
		{ out.println(line); }
	}
	protected void processFile(String filePath, String[] keys, String[] nodeValues) throws Exception
	{
		String line = "";
		File file = null;
		FileWriter fw = null;
		PrintWriter out = null;
		BufferedReader br = null;

		try
		{
			br   = new BufferedReader(new FileReader(filePath));
			// Output goes to a separate ".tmp" file, so the original stays intact until every line
			// has been written.
			file = new File(filePath + ".tmp");
			fw   = new FileWriter(file);
			out  = new PrintWriter(fw);

			while((line = br.readLine()) != null)
			{ processLine(line, keys, nodeValues, out); }

			// The reader and writers are closed before the delete and rename, because an open
			// handle on either file can make those calls fail.
			br.close();out.close();fw.close();br=null;out=null;fw=null;

			File   txtFile = new File(filePath);
			int    trys    = 10;

			// The original is deleted with up to ten attempts one second apart. After ten failures
			// the loop simply ends and the rename is still tried.
			while(trys-- > 0)
			{
				if(txtFile.delete())
				{ break; }
				else
				{
					try
					{
						Thread.sleep(1000);
						System.gc();
					}
					catch(InterruptedException ie)
					{}
				}
			}
			txtFile = new File(filePath);
			trys    = 10;
			// The temp file is moved over the original with the same retry pattern. If all ten
			// attempts fail, the method returns normally and the ".tmp" file stays on disk.
			while(trys-- > 0)
			{
				if(file.renameTo(txtFile))
				{ break; }
				else
				{
					try
					{
						Thread.sleep(1000);
						System.gc();
					}
					catch(InterruptedException ie)
					{}
				}
			}
		}
		catch (Exception e)
		{
			// Each cleanup step sits in its own try, so a null reference or a close error cannot
			// hide the original exception, which is rethrown.
			try{br.close();}  catch(Exception ex){}
			try{out.close();} catch(Exception ex){}
			try{fw.close();}  catch(Exception ex){}
			try{file.delete();} catch(Exception ex){}
			throw e;
		}
	}
	public void run(AbstractUIProcessHandler handler, String[] params)
	{
		String input = "Unknown";
		try
		{
			if (handler != null) handler.startProcess("Property Updater");
			input = params[0];

			// params[0] is the target file and key/value pairs follow it. For example, 6 params
			// give (6-1)/2 = 2 pairs at indexes 1-2 and 3-4, and the odd trailing param at index 5
			// is ignored.
			int pairs      = (params.length - 1) / 2;
			if(pairs > 0)
			{
				String[] keys   = new String[pairs];
				String[] values = new String[pairs];
				for(int i=0;i < pairs; i++)
				{
					int index = i*2 + 1;
					keys[i]   = params[index];
					values[i] = params[index+1];
					// For .properties targets, backslashes in values become forward slashes, since
					// backslash is an escape character in that format.
					if(input.toLowerCase().endsWith(".properties"))
					{ values[i] = params[index+1].replace('\\','/'); }
					if (handler != null) handler.logOutput("Updating " + keys[i] + " ...", false);
				}
				processFile(input,keys,values);
			}
		}
		catch(Exception e)
		{
			if (handler != null) handler.logOutput("Error processing updates to " + input + ": " + e.getMessage(), true);
			else System.err.println("Error processing updates to " + input + ": " + e.getMessage());
		}
		finally
		{ if (handler != null) handler.finishProcess(); }			
	}
	/**
	 * Command-line use with no handler, so errors are printed to standard error.
	 */
	public static void main(String[] args) throws Exception
	{ new propertiesFileUpdater().run(null,args); }
}
