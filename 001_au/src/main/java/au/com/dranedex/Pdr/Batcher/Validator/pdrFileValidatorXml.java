package au.com.dranedex.Pdr.Batcher.Validator;

import au.com.dranedex.Util.Util_Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Validates that an XML business file parses successfully end-to-end. The implementation
 * uses a default SAX handler so the parser walks the whole file but ignores event
 * callbacks - the parsing itself is the integrity check
 */
public class pdrFileValidatorXml implements pdrFileValidatorInt {

	private static Logger logger = LoggerFactory
			.getLogger(pdrFileValidatorXml.class);

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<String> acceptFileTypes() {
		List<String> itsTypes = new ArrayList<String>(Arrays.asList("xml"));
		return itsTypes;
	}

	/**
	 * {@inheritDoc}
	 *
	 * Runs a SAX parse over the file using a no-op default handler. Any parsing exception
	 * (truncated root element, mid-tag cut-off, broken encoding) is treated as corruption
	 * and the error is logged for the operator
	 */
	@Override
	public boolean checkFileIntegrity(File pBusinessFile, int pThreadId) {
		boolean isValid = false;

		// Get the factory and parser
		SAXParserFactory spf = SAXParserFactory.newInstance();
		try {
			// Do not resolve external entities or external DTDs
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser parser;
			parser = spf.newSAXParser();
			// Attempt to parse the file with a default no-op handler
			parser.parse(pBusinessFile, new DefaultHandler());
			// This is reached only when the parse completes without throwing, so any failure
			// leaves the result false.
			isValid = true;
		} catch (Exception e) {
			// The failure becomes a false result rather than an exception. The message carries the
			// path and thread id so the failure can be matched to a worker.
			Util_Logger.errorNoRaise(logger, "Detected corrupt xml file "
					+ pBusinessFile.getPath() + " in thread " + pThreadId
					+ ": " + e.getMessage(), e);
		}
		return isValid;
	}

}
