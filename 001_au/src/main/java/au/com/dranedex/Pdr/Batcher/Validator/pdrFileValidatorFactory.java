package au.com.dranedex.Pdr.Batcher.Validator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton lookup registry that builds and returns concrete {@link pdrFileValidatorInt}
 * implementations based on file extension. Validators are registered through
 * {@link #registorValidator} and a new instance of the registered class is created on each
 * lookup so callers do not share validator instances.
 */
public class pdrFileValidatorFactory {

	private static Logger logger = LoggerFactory
			.getLogger(pdrFileValidatorFactory.class);

	/**
	 * Keys are upper-cased extensions. Each value is a template used to find the class to
	 * instantiate, and one template can sit under several keys.
	 */
	private Map<String, pdrFileValidatorInt> itsValidators = new HashMap<String, pdrFileValidatorInt>();

	private pdrFileValidatorFactory() {
		// Register built-in validators for known file types
		registorValidator(new pdrFileValidatorXml());
		// If two validators claim the same extension, the later registration replaces the earlier
		// one.
		registorValidator(new pdrFileValidatorZip());
	}

	/**
	 * Initialization-on-demand holder idiom for the singleton instance
	 */
	private static class SingletonHolder {
		private static pdrFileValidatorFactory instance = new pdrFileValidatorFactory();
	}

	/**
	 * Returns the singleton instance
	 * @return the global validator factory
	 */
	public static pdrFileValidatorFactory getInstance() {
		return SingletonHolder.instance;
	}

	/**
	 * Registers a validator for each of the extensions it accepts
	 * @param pFileValidator validator template to register
	 */
	public void registorValidator(pdrFileValidatorInt pFileValidator) {
		List<String> itsTypes = pFileValidator.acceptFileTypes();
		for (String itsType : itsTypes) {
			// Both here and in getValidator the key is upper-cased, so "Xml", "xml" and "XML" all
			// reach the key "XML". Registering a duplicate extension overwrites the earlier entry.
			itsValidators.put(itsType.toUpperCase(), pFileValidator);
		}
	}

	/**
	 * Returns a fresh validator instance for the requested file extension, or null if none is
	 * registered. The returned object is a new instance of the registered template's class
	 * @param pFileType file extension to look up (case-insensitive)
	 * @return new validator instance, or null if no validator is registered for the type
	 * @throws Exception if the underlying validator class cannot be re-instantiated
	 */
	public pdrFileValidatorInt getValidator(String pFileType) throws Exception {
		// Look up the registered template by uppercase type and create a new instance for the caller
		pdrFileValidatorInt itsValidator = pFileType == null ? null : itsValidators.get(pFileType
				.toUpperCase());
		if (itsValidator != null) {
			// Each validator class needs a no-argument constructor that this package can call. If
			// it has none, the reflection exception reaches the caller. The template instance
			// itself is never handed out.
			return itsValidator.getClass().getDeclaredConstructor().newInstance();
		} else {
			return null;
		}
	}

}
