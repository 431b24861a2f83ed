/*
 * Deletes the file named by the first argument, either as an installer process step with a handler
 * or from main with none. Failures are reported, never thrown.
 */
package au.com.dorrodor.izpack.install;

import com.izforge.izpack.panels.process.AbstractUIProcessHandler;

import java.nio.file.Files;
import java.nio.file.Paths;

public class fileDelete {

    public void run(AbstractUIProcessHandler handler, String[] args) {

        // This value stays in the error message if args is empty.
        String theFile = "Unknown";

        try {
        	
            if (handler != null) handler.startProcess("Running file deletion");

            theFile = args[0];

            // A file that does not exist is not an error.
            Files.deleteIfExists(Paths.get(theFile));
            
        } catch (Exception e) {
            if (handler != null) handler.logOutput("Error deleting file " + theFile + ": " + e.getMessage(), true);
            else System.err.println("Error deleting file " + theFile + ": " + e.getMessage());
        } finally {
        	
            // Runs after failures too, so the handler's process is always finished.
            if (handler != null) handler.finishProcess();
            
        }

    }

    public static void main(String[] args) throws Exception {
    	new fileDelete().run(null, args);
    }

}
