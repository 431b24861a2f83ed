package au.com.dranedex.Pdr.Batcher.Processor.aseXML.Xml;

import java.io.File;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.validation.Schema;

import org.w3c.dom.Document;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

/**
 * DOM parser for aseXML files of one data source.  When asked to validate, it
 * checks the file against the data source's schema and collects the validation
 * errors instead of failing on them.  Not thread safe: take one per file from
 * BatcherDOMParserFactory.
 */
public class BatcherDOMParser {

	/**
	 * Schema of the data source, null when it does not validate
	 */
	private Schema itsSchema;

	/**
	 * Validation errors of the last parse
	 */
	private StringBuilder itsErrorMessage = new StringBuilder();

	public BatcherDOMParser(Schema schema) {
		itsSchema = schema;
	}

	/**
	 * Parses an aseXML file.  Validation errors are collected in getErrorMessage(),
	 * a file that is not well formed throws.
	 *
	 * @param file path of the aseXML file
	 * @param validate check the file against the schema
	 * @return the document
	 * @throws Exception when the file can't be read or parsed
	 */
	public Document createDocument(String file, boolean validate) throws Exception {
		itsErrorMessage.setLength(0);
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		factory.setNamespaceAware(true);
		if (validate) {
			factory.setSchema(itsSchema);
		}
		DocumentBuilder builder = factory.newDocumentBuilder();
		builder.setErrorHandler(new ErrorHandler() {
			public void warning(SAXParseException e) {
			}

			public void error(SAXParseException e) {
				itsErrorMessage.append(itsErrorMessage.length() > 0 ? "; " : "").append("Line ").append(e.getLineNumber()).append(": ").append(e.getMessage());
			}

			public void fatalError(SAXParseException e) throws SAXParseException {
				throw e;
			}
		});
		return builder.parse(new File(file));
	}

	/**
	 * @return validation errors of the last parse, empty when the file is valid
	 */
	public String getErrorMessage() {
		return itsErrorMessage.toString();
	}
}
