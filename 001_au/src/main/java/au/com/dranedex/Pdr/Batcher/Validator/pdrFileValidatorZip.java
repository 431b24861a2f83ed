package au.com.dranedex.Pdr.Batcher.Validator;

import au.com.dranedex.Util.Util_Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Validates that a zipped business file can be opened by the JDK ZIP reader. The zip is
 * considered valid if {@link ZipFile} can open it
 */
public class pdrFileValidatorZip implements pdrFileValidatorInt {

	private static Logger logger = LoggerFactory
			.getLogger(pdrFileValidatorZip.class);

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<String> acceptFileTypes() {
		List<String> itsTypes = new ArrayList<String>(Arrays.asList("zip"));
		return itsTypes;
	}

	/**
	 * {@inheritDoc}
	 *
	 * Opens the zip with a {@link ZipFile} and closes it immediately. An exception thrown
	 * while opening the archive is treated as a corruption indicator
	 */
	@Override
	public boolean checkFileIntegrity(File pBusinessFile, int pThreadId) {
		boolean isValid = false;
		ZipFile itsZipFile = null;
		try {
			// Open the zip file
			itsZipFile = new ZipFile(pBusinessFile);
			itsZipFile.close();
			// This is set after close, so an exception from close also marks the file as corrupt.
			isValid = true;
		} catch (Exception e) {
			// Close the zip file in case of any error
			try {
				itsZipFile.close();
			} catch (Exception ex) {
			}
			// Log the file validation error
			Util_Logger.errorNoRaise(logger, "Detected corrupt zip file "
					+ pBusinessFile.getPath() + " in thread " + pThreadId
					+ ": " + e.getMessage(), e);
		}
		return isValid;
	}

}
