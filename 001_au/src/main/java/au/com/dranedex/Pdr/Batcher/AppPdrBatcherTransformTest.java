/*
 * Command-line tool that runs a file translation chain on a local file. It initialises the
 * application manager from the batcher properties file, parses the required -i and -t options,
 * checks that the input exists and the translation is not blank, and resolves the translation text
 * into a list of steps. The local file is then wrapped in an FtpFileInfo as if it had been
 * downloaded, passed to transformSourceFile, and each output file path is logged. Bad arguments
 * print help and exit with status 1.
 */
package au.com.dranedex.Pdr.Batcher;

import au.com.dranedex.Pdr.Batcher.Translation.pdrFileTranslationUtil;
import au.com.dranedex.Util.ApplicationManager;
import au.com.dranedex.Util.FileUtilities;
import au.com.dranedex.Util.FtpFileInfo;
import au.com.dranedex.Util.Util;
import au.com.dranedex.Util.Util_Logger;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppPdrBatcherTransformTest {

	private static Logger logger = LoggerFactory.getLogger(AppPdrBatcherTransformTest.class);
	
	/**
	 * Prints the generated option usage and two examples to stderr: a pipe-separated chain of
	 * steps with arguments, and a single named translation.
	 */
	private static void outputHelpInfo(Options opts) {
		HelpFormatter formatter = new HelpFormatter();
		formatter.printHelp ("AppPdrBatcherTransformTest", opts);
		System.err.println("");
		System.err.println("Example 1: Modify column name in first line of a gas INT file and rename the file");
		System.err.println("pdrBatcherTransformTest.bat -t \"REPLACE -find current_date -replace curr_date -to_line 1|RENAME -name DWGM_{name}.gascsv\" -i int111_v5_sdpc_1~20210318131932.csv");
		System.err.println("");
		System.err.println("Example 2: Transform a NEMCSV file to JSON");
		System.err.println("pdrBatcherTransformTest.bat -t NEMCSV_TO_JSON -i PUBLIC_DISPATCHIS_202008120505_0000000418405314_LEGACY.CSV");
		System.err.println("");
		System.err.println("Please refer to pdrBatcher.properties for documentation of available file translation functions");
	}
	
	
	
	public static void main( String[] args ) throws Exception
	{
		ApplicationManager appMgr = ApplicationManager.getInstance();
		// Initialises the shared application manager under this tool's name; the shutdown call
		// after a successful transform pairs with it.
		appMgr.init( pdrBatcher.PROPERTIES_FILE, "AppPdrBatcherTransformTest", "7.5.0", AppPdrBatcherTransformTest.class, appMgr.buildStartOptions() );
		
		Options opts = new Options();
		// Both options are required, so parsing fails when either is missing and the catch below
		// prints help and exits with status 1.
		opts.addRequiredOption("i", "input", true, "The input file to process");
		opts.addRequiredOption("t", "translation", true, "Translation specification");

		CommandLineParser parser = new DefaultParser();
		CommandLine startup = null;
		try {
			startup = parser.parse (opts, args);
		}
		catch (Exception x) {
			System.err.println(x.getMessage());
			outputHelpInfo(opts);		
			// System.exit ends the JVM, so startup is never read below while still null.
			System.exit(1);
		}
		
		String inputFile = startup.getOptionValue("input");
		String translation = startup.getOptionValue("translation");
		
		
		// Covers values that get through parsing but are blank.
		if (Util.isBlank(inputFile)) {
			Util_Logger.errorNoRaise(logger, "Input File not specified");
			outputHelpInfo(opts);		
			System.exit(1);
		}
		else if (! FileUtilities.fileExists(inputFile) ) {
			Util_Logger.errorNoRaise(logger, "Input File " + inputFile + " not found");
			outputHelpInfo(opts);		
			System.exit(1);
		}
		if (Util.isBlank(translation) ) {
			Util_Logger.errorNoRaise(logger, "Translation not specified");
			outputHelpInfo(opts);		
			System.exit(1);			
		}
		
		// Raw List of resolved steps, passed unchanged to transformSourceFile.
		List translationList = pdrFileTranslationUtil.resolveConfig(translation);

		try {
			// Populate FTPFileInfo object as though the file was downloaded from an FTP server
			
			FtpFileInfo ftp = new FtpFileInfo();
            // The directory is the parent of the absolute path, so a bare name such as data.csv
            // run from /tmp gives directory /tmp and filename data.csv.
            File inputFileRef = new File (inputFile);
            ftp.setFilename(inputFileRef.getName());
            Path pathRoot = Paths.get(inputFileRef.getAbsolutePath());
            ftp.setDirectory(pathRoot.getParent().toString());
			
			Util_Logger.info(logger, "Input file is " + inputFile);
			Util_Logger.info(logger, "Performing translation " + translation);
			
			// The input's own directory is passed as the third argument; a null result simply logs
			// no outputs.
			List<FtpFileInfo> results = pdrFileTranslationUtil.transformSourceFile (ftp, translationList, ftp.getDirectory(), 0);
			if (results != null) {
				for (FtpFileInfo fi : results) {
					Util_Logger.info(logger, "Generated output file " + fi.getPath());
				}
			}
			
    		// Runs only when the transform completes; on an exception the stack trace is printed
    		// and main returns without this shutdown.
    		appMgr.shutdown();  	    	    	
    	}
    	catch (Exception x) {
    		x.printStackTrace();
    	}
		
		
	}
}
