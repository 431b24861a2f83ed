/*
 * A panel action that restores installer variables from a saved properties file. initialize treats
 * the config_file_backup property, in any letter case, as the file path, and every other property
 * as a mapping from an installer variable to a property key. executeAction expands variables in
 * the path, loads the file and copies each found value into its variable.
 */
package au.com.dorrodor.izpack.install;

import com.izforge.izpack.api.data.InstallData;
import com.izforge.izpack.api.data.PanelActionConfiguration;
import com.izforge.izpack.api.handler.AbstractUIHandler;
import com.izforge.izpack.core.substitutor.VariableSubstitutorImpl;
import com.izforge.izpack.data.PanelAction;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class propertiesFileExtractVariable implements PanelAction 
{
	private String inputFile;
	/**
	 * Each key is an installer variable name and each value a property key in the file. For
	 * example, DB_HOST=db.host copies the file's db.host value into DB_HOST.
	 */
	private Map<String, String> mergeFields = new HashMap<String, String>();

	public void initialize(PanelActionConfiguration configuration) {
		for (final Map.Entry<String, String> entry : configuration.getProperties().entrySet())
		{
			if (entry.getKey().equalsIgnoreCase("config_file_backup")) 
			{
				inputFile = entry.getValue();
			} else {
				mergeFields.put (entry.getKey(), entry.getValue());
			}
		}
	}

	/**
	 * Returns null when the file does not exist, so a missing file is skipped without error. A
	 * read failure is rethrown to executeAction.
	 */
	private Properties loadFile(String fileName) throws Exception 
	{
		Properties properties = null;
		File f = new File(fileName);
		if(f.exists()) 
		{
			try (InputStream is = new FileInputStream(f))
			{
				properties = new Properties();
				properties.load(is);
			}
			catch(Exception e)
			{
				throw e;
			}
		}		
		
		return properties;
	}

	private String getValue(Properties properties, String fieldName) throws Exception  
	{
		return properties.getProperty(fieldName);
	}
	
	public void executeAction(InstallData data, AbstractUIHandler handler) 
	{
		try 
		{
			VariableSubstitutorImpl theVariableSubstitutor = new VariableSubstitutorImpl(data.getVariables());
			String theInputFile = theVariableSubstitutor.substitute(inputFile);
			Properties properties = loadFile(theInputFile);
			// A null result means the file was absent, so no variable changes.
			if(properties != null) 
			{
				for (final Map.Entry<String, String> entry : mergeFields.entrySet()) 
				{
					String key = entry.getKey();
					
					String val = getValue(properties, entry.getValue());
					// A key absent from the file leaves that variable's current value unchanged.
					if(val != null) 
					{
						data.setVariable(key, val);
					}
				}
			}
		} catch (Exception e) {
			// Errors go to handler.emitError, or to standard error when no handler is given. The
			// message names the unexpanded path.
			String theMessage = "Error restoring previous configuration from " + inputFile + ": " + e.getMessage();
			if(handler != null) { handler.emitError("Config Error", theMessage); } else { System.err.println(theMessage); }
		}
	}


}
