/*
 * A process job that sets one property in a properties file to a comma-joined list. args[0] is the
 * file, args[1] the property, args[2] the default value, and each remaining argument a comma list.
 * Non-empty items are joined in order, and the single key and value go to the inherited
 * processFile.
 */
package au.com.dorrodor.izpack.install;

import com.izforge.izpack.panels.process.AbstractUIProcessHandler;

public class propertiesFileUpdateList extends propertiesFileUpdater {
	public propertiesFileUpdateList() {
	}

	public void run(AbstractUIProcessHandler handler, String[] args) {
		String theFileToUpdate = "Unknown";
		try {
			if (handler != null) handler.startProcess("Property List Updater");
			theFileToUpdate = args[0];
			String theProperty = args[1];
			String theDefaultValue = args[2];
			String theValue = null;
			for (int i = 3; i < args.length; i++) {
				String[] theValues = args[i].split(",");
				if (theValues != null) {
					for (int j = 0; j < theValues.length; j++) {
						// Empty items are dropped, so the arguments "a,,b" and "c" give a,b,c.
						if (theValues[j] != null && theValues[j].length() > 0) {
							if (theValue != null) {
								theValue += "," + theValues[j];
							} else {
								theValue = theValues[j];
							}
						}
					}
				}
			}
			// With no list arguments, or only empty items, the default from args[2] is used.
			if (theValue == null) {
				theValue = theDefaultValue;
			}
			if (handler != null) handler.logOutput("Updating " + theProperty + " ...", false);
			// processFile takes parallel arrays, so the one property and its value are wrapped in
			// one-element arrays.
			String[] properties = new String[1];
			String[] values = new String[1];
			properties[0] = theProperty;
			values[0] = theValue;
			processFile(theFileToUpdate, properties, values);
		} catch (Exception e) {
			if (handler != null) handler.logOutput("Error processing updates to " + theFileToUpdate + ": " + e.getMessage(), true);
			else System.err.println("Error processing updates to " + theFileToUpdate + ": " + e.getMessage());
		} finally {
			if (handler != null) handler.finishProcess();
		}
		return;
	}


	public static void main(String[] args)
		throws Exception {
		new propertiesFileUpdateList().run(null, args);
		return;
	}
}
