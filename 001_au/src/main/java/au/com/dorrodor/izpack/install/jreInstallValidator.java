/*
 * Checks that the first input field names a Java runtime folder: it must have a lib entry and a
 * jvm.dll under bin/server or bin/client.
 */
package au.com.dorrodor.izpack.install;

import com.izforge.izpack.panels.userinput.processorclient.ProcessingClient;
import com.izforge.izpack.panels.userinput.validator.Validator;

import java.io.File;

public class jreInstallValidator implements Validator {

	/**
	 * Tests existence only, so a file passes as well as a directory; checkJVM relies on this to
	 * find jvm.dll.
	 */
	private boolean checkDir(String theDir) 
	{ 
		boolean validated = false; 
		File theDirectory = new File(theDir); 
		if(theDirectory.exists()) { 
			validated = true; 
		} 
		return validated; 
	}
	
	private boolean checkJVM(String theJRE, String jvmType)
	{
		boolean validate = false;
		if(checkDir(theJRE + "/bin/" + jvmType + "/jvm.dll")) {
			validate = true;
		}
		return(validate);
	}
	
	public boolean validate(ProcessingClient client) {
		boolean validated = true;
		try {
			String theJRE = client.getFieldContents(0);
			validated = validated & checkDir(theJRE + "/lib/");
			
			// The JVM check runs only when lib exists, and the server build is tried before the
			// client build.
			if(validated) {
				if(!(checkJVM(theJRE,"server") || checkJVM(theJRE,"client"))) {
					validated = false;
				}
			}
			
		} catch (Exception e) {
			validated = false;
			e.printStackTrace();
		}
		return (validated); // return true if the field is valid
	}
}
