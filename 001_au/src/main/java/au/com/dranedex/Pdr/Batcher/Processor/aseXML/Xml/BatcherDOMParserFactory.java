package au.com.dranedex.Pdr.Batcher.Processor.aseXML.Xml;

import au.com.dranedex.Pdr.Batcher.pdrBatcher;
import au.com.dranedex.Util.Util;
import au.com.dranedex.Util.Util_Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory of the aseXML parsers, holding the aseXML settings of each data source:
 * <ul>
 * <li>batcher_&lt;ds&gt;_schema - path of the aseXML schema (xsd) received files are validated against</li>
 * <li>batcher_&lt;ds&gt;_validate_schema - N to switch that validation off (default Y when a schema is set)</li>
 * <li>batcher_&lt;ds&gt;_b2b_file_types - comma list of the file name prefixes of B2B files, which are held back
 * while their receiving participant is in the STOPBOX</li>
 * <li>batcher_&lt;ds&gt;_inbox_low_mark / batcher_&lt;ds&gt;_inbox_high_mark - AEMO inbox watermarks (default unlimited;
 * the high mark defaults to the low mark)</li>
 * </ul>
 * The schemas of all validating data sources are loaded once.  Follows the singleton pattern.
 */
public class BatcherDOMParserFactory {

	private static Logger logger = LoggerFactory.getLogger(BatcherDOMParserFactory.class);

	private static final String VALIDATE_SCHEMA = "_validate_schema";

	private static final String SCHEMA = "_schema";

	/**
	 * Loaded schemas by data source
	 */
	private Map<String, Schema> itsSchemas = new HashMap<String, Schema>();

	/**
	 * False when a schema could not be loaded
	 */
	private boolean itsAllOK = true;

	/**
	 * Default constructor - loads the schema of every data source that validates
	 */
	private BatcherDOMParserFactory() {
		try {
			for (String key : Util.getPropertiesObject(pdrBatcher.PROPERTIES_FILE).stringPropertyNames()) {
				if (key.startsWith("batcher_") && key.endsWith(SCHEMA) && !key.endsWith(VALIDATE_SCHEMA)) {
					String ds = key.substring(8, key.length() - SCHEMA.length());
					if (getValidateSchema(ds)) {
						String xsd = Util.getProperty(pdrBatcher.PROPERTIES_FILE, key);
						itsSchemas.put(ds, SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(new File(xsd)));
						Util_Logger.info(logger, "Loaded aseXML schema " + xsd + " for data source " + ds);
					}
				}
			}
		} catch (Exception e) {
			itsAllOK = false;
			Util_Logger.errorNoRaise(logger, "Error loading aseXML schema: " + e.getMessage(), e);
		}
	}

	/**
	 * Singleton holder class
	 */
	private static class SingletonHolder {
		private static BatcherDOMParserFactory instance = new BatcherDOMParserFactory();
	}

	/**
	 * Retrieves singleton instance
	 *
	 * @return
	 */
	public static BatcherDOMParserFactory getInstance() {
		return SingletonHolder.instance;
	}

	/**
	 * @return false when a schema could not be loaded
	 */
	public boolean getAllOK() {
		return itsAllOK;
	}

	/**
	 * @param ds data source
	 * @return a new parser using the data source's schema
	 */
	public BatcherDOMParser getParser(String ds) {
		return new BatcherDOMParser(itsSchemas.get(ds));
	}

	/**
	 * @param ds data source
	 * @return true when received files are validated against the schema
	 */
	public boolean getValidateSchema(String ds) {
		String dflt = Util.isBlank(Util.getProperty(pdrBatcher.PROPERTIES_FILE, "batcher_" + ds + SCHEMA, null)) ? "N" : "Y";
		return Util.getProperty(pdrBatcher.PROPERTIES_FILE, "batcher_" + ds + VALIDATE_SCHEMA, dflt).equalsIgnoreCase("Y");
	}

	/**
	 * @param ds data source
	 * @return the inbox watermarks, null when unlimited
	 */
	public ProcessWatermark getProcessWatermark(String ds) {
		String low = Util.getProperty(pdrBatcher.PROPERTIES_FILE, "batcher_" + ds + "_inbox_low_mark", null);
		if (low == null) {
			return null;
		}
		String high = Util.getProperty(pdrBatcher.PROPERTIES_FILE, "batcher_" + ds + "_inbox_high_mark", low);
		return new ProcessWatermark(Integer.parseInt(low), Integer.parseInt(high));
	}

	/**
	 * @param ds data source
	 * @return upper case file name prefixes of B2B files, empty when none
	 */
	public List<String> getB2BFileTypes(String ds) {
		List<String> ret = new ArrayList<String>();
		for (String prefix : Util.getColumns(Util.getProperty(pdrBatcher.PROPERTIES_FILE, "batcher_" + ds + "_b2b_file_types", ""), ',')) {
			if (!Util.isBlank(prefix)) {
				ret.add(prefix.trim().toUpperCase());
			}
		}
		return ret;
	}
}
