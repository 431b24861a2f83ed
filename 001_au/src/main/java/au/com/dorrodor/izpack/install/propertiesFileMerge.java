/*
 * A process job that copies named properties from a source properties file into another file.
 * args[0] is the file to update, args[1] the source, and each later argument a key. The keys and
 * the values read from the source are passed together to the inherited processFile.
 */
package au.com.dorrodor.izpack.install;

import au.com.dranedex.Util.Util;

import com.izforge.izpack.panels.process.AbstractUIProcessHandler;

import java.util.Properties;

public class propertiesFileMerge extends propertiesFileUpdater 
{
	public propertiesFileMerge()
	{
	}


	public void run(AbstractUIProcessHandler handler, String[] args) 
	{
		String theFileToUpdate = "Unknown";
		String theSourceFile = "Unknown";
		try {
			if (handler != null) handler.startProcess("Property Merge");
			theFileToUpdate = args[0];
			theSourceFile = args[1];
			Properties theSourceProperties = Util.getPropertiesObject(theSourceFile);
			// keys and values stay parallel: entry i holds args[i+2] and its source value. With
			// exactly two args both arrays are empty, and fewer than two throws before this point,
			// which is reported below.
			String[] keys = new String[args.length-2];
			String[] values = new String[args.length-2];
			for(int i=2;i<args.length;i++) {
				keys[i-2] = args[i];
				// The lookup gets null as its default for a key the source lacks.
				values[i-2] = Util.getProperty(theSourceProperties,args[i],null);
				if (handler != null) handler.logOutput("Merging " + args[i] + " ...", false);
			}

			processFile(theFileToUpdate, keys, values);
		} catch (Exception e) {
			if (handler != null) handler.logOutput("Error processing updates from " + theSourceFile + " to " + theFileToUpdate + ": " + e.getMessage(), true);
			else System.err.println("Error processing updates from " + theSourceFile + " to " + theFileToUpdate + ": " + e.getMessage());
		} finally {
			if (handler != null) handler.finishProcess();
		}
		return; 
	}


	public static void main(String[] args)
		throws Exception {
		new propertiesFileMerge().run(null, args);
		return;
	}
}
