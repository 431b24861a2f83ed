/*
 * Base class that gives translators an id and commons-cli parameter handling. Subclass
 * constructors call registerParam or registerOption to declare options. The caller then runs
 * parseParams once with the translator's argument list, after which getParam and hasParam read the
 * parsed values. Parse failures are logged together with generated usage help instead of being
 * thrown.
 */
package au.com.dranedex.Pdr.Batcher.Translation;

import au.com.dranedex.Util.ApplicationException;
import au.com.dranedex.Util.FtpFileInfo;
import au.com.dranedex.Util.Util;
import au.com.dranedex.Util.Util_Logger;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class pdrFileTranslationBase {
	private static Logger logger = LoggerFactory.getLogger(pdrFileTranslationBase.class);
	private String itsId;
	
	private Options options = new Options();
	private CommandLine cmd;
	
	public pdrFileTranslationBase(String id) {
		itsId=id;
	}
	
	public String getId() {
		return itsId;
	}
	
	/**
	 * The option always takes a value. A required option makes parsing fail when it is missing.
	 */
	public void registerParam(String name, String longName, boolean required,String description) {
		if (required) {
			options.addRequiredOption(name, longName, true, description);
		} else {
			options.addOption(name, longName, true, description);
		}
	}
	
	public void registerOption(String name, String longName, String description) {
		options.addOption(name, longName, false, description);
	}
	
	/**
	 * On failure the usage text is logged at info level and the error is logged. Nothing is
	 * thrown, and cmd keeps its earlier value, which is null on the first call, so getParam then
	 * returns null.
	 */
	public void parseParams(String[] args) throws ApplicationException {
		try {
			CommandLineParser parser = new DefaultParser();			
		    cmd = parser.parse( options, args);	
		} catch (Exception e) {
			
			try(StringWriter stringWriter = new StringWriter();
				PrintWriter printWriter= new PrintWriter(stringWriter);) {
				
				HelpFormatter formatter=new HelpFormatter();
				int width=formatter.getWidth();
				formatter.printHelp(printWriter,width, itsId, null, options, formatter.getLeftPadding(), formatter.getDescPadding(), null, true);
				printWriter.flush();
				Util_Logger.info(logger, stringWriter.toString());
			} catch (Exception e2) {}
				
			Util_Logger.error(logger, "Error processing parameters for translator ID " + this.getId() +": " + e.getMessage(), e);
		}
	}
	
	/**
	 * Accepts either the short or the long option name. It returns null when the name is blank or
	 * parsing has not succeeded.
	 */
	public String getParam(String name) {
		String ret=null;
		if (!Util.isBlank(name) && cmd!=null) {
			ret=cmd.getOptionValue(name);
		}
		return ret;
	}
	
	public boolean hasParam(String name) {
		boolean ret=false;
		if (!Util.isBlank(name) && cmd!=null) {
			ret=cmd.hasOption(name);
		}
		return ret;
	}
	
	/**
	 * Treats .csv, .txt and .log names, in any letter case, as text files.
	 */
	protected boolean isTextFile(FtpFileInfo file) {
		return (file.getFilename().toUpperCase().endsWith(".CSV") || file.getFilename().toUpperCase().endsWith(".TXT") || file.getFilename().toUpperCase().endsWith(".LOG"));
	}

}
