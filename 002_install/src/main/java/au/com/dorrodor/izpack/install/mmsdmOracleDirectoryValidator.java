package au.com.dorrodor.izpack.install;

import com.izforge.izpack.panels.userinput.processorclient.ProcessingClient;
import com.izforge.izpack.panels.userinput.validator.Validator;

import java.util.logging.Logger;

/**
 * Validator for the Oracle data directory; derives the Table, Index and Temp directories from it
 */
public class mmsdmOracleDirectoryValidator implements Validator {

	private static final Logger LOGGER = Logger.getLogger(mmsdmOracleDirectoryValidator.class.getName());
    
//	The entered location must contain ORADATA; the output directories are built as:
//	[entered location]/[DB SID]/Table 
//	[entered location]/[DB SID]/Index
//	[entered location]/[DB SID]/Temp
    
    private boolean checkValue(String aValue) {
    	
        boolean valid = false;

        LOGGER.info("checking value: " + aValue);
        
        if (aValue != null) {
        	
			// Case-insensitive match anywhere in the path, so lower-case oradata also passes.
			if (aValue.toUpperCase().contains("ORADATA")) {
				
			    valid = true;

			}
			
        }
		
        // Directory variables are only updated for a valid value; a rejected one leaves earlier
        // values in place.
        if (valid == true) {

        	String theOSSeperator = "\\";
        	
        	// Any forward slash selects / for the whole path; otherwise backslash is used. For
        	// example, D:\oradata with SID PROD gives D:\oradata\PROD\Table.
        	if (aValue.indexOf("/") >= 0) {
        		
        		theOSSeperator = "/";
        		
        	}
        	
        	String theTerminator = "";
        	
        	// Avoids a doubled separator when the entered path already ends with one.
        	if (!aValue.endsWith(theOSSeperator)) {
        		
        		theTerminator = theOSSeperator;
        		
        	}

        	//Get the shared install data manager
        	automatedInstallDataManager theManager = automatedInstallDataManager.getInstance();

        	//Build the location for DATA files
        	String theMmsDataLocation = aValue + theTerminator + theManager.getVariable("user_ora_sid");
        		
        	//Set the Destinations for output directories of DATA files.
        	theManager.setVariable("user_db_data_directory",  theMmsDataLocation + theOSSeperator + "Table");
        	theManager.setVariable("user_db_index_directory", theMmsDataLocation + theOSSeperator + "Index");
        	theManager.setVariable("user_db_temp_directory",  theMmsDataLocation + theOSSeperator + "Temp");

        } 
        
       return valid;
    }

    @Override
    public boolean validate(ProcessingClient aClient) {
        
        boolean valid = false;

        try {
        	
        	// Any exception here rejects the value.
        	valid = checkValue(aClient.getFieldContents(0));
        	
        } catch (Exception e) {
        	
        	e.printStackTrace();
        	
        } 

        return valid;
    }
    
}
