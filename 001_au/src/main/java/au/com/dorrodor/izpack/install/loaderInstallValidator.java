/*
 * Accepts the first input field only when it names a directory holding Reports, Request and
 * ReportsTrickle subdirectories.
 */
package au.com.dorrodor.izpack.install;

import com.izforge.izpack.panels.userinput.processorclient.ProcessingClient;
import com.izforge.izpack.panels.userinput.validator.Validator;

import java.io.File;

public class loaderInstallValidator implements Validator {

	private boolean checkDir(String theDir) 
	{ 
		boolean validated = false; 
		File theDirectory = new File(theDir); 
		if(theDirectory.exists() && theDirectory.isDirectory()) { 
			validated = true; 
		} 
		return validated; 
	}
	
	public boolean validate(ProcessingClient client) {
		boolean validated = true;
		try {
			String theLocation = client.getFieldContents(0);
			// The non-short-circuit & runs all three checks even after one fails. The result is
			// true only if all three pass.
			validated = validated & checkDir(theLocation + "/Reports");
			validated = validated & checkDir(theLocation + "/Request");
			validated = validated & checkDir(theLocation + "/ReportsTrickle");
		} catch (Exception e) {
			validated = false;
			e.printStackTrace();
		}
		return (validated); // return true if the field is valid
	}
}
