/*
 * Extracts routing details from an aseXML document after parsing it and records them, with the
 * parse result, in a ZipFileInfo. The parser and its schema-validation flag come from
 * BatcherDOMParserFactory for the configured data source. Validity is judged by whether the parser
 * reports a non-blank error message. When a Document is produced, even one that reported errors,
 * the header values are copied into the same ZipFileInfo: the schema version, the From and To
 * names and descriptions, the message id, the transaction group, the priority and the security
 * context.
 */
package au.com.dranedex.Pdr.Batcher.Processor.aseXML.Xml;

import au.com.dranedex.Util.Util_Logger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ZipFileParser {
	private static Logger logger = LoggerFactory.getLogger(ZipFileParser.class);
	private String itsDataSource;

	public ZipFileParser(String dataSource) {
		itsDataSource = dataSource;
	}

	/**
	 * Fills rptInf in place. A parse exception marks the file invalid and stores the exception
	 * message. Header extraction runs whenever a Document exists, so an invalid file can still
	 * carry header values.
	 */
	public void parser(String fname, ZipFileInfo rptInf) {
		BatcherDOMParserFactory factory = BatcherDOMParserFactory.getInstance();
		BatcherDOMParser pxp = factory.getParser(itsDataSource);

		Document doc = null;

		try {
			doc = pxp.createDocument(fname, factory.getValidateSchema(itsDataSource));

			// The error message is trimmed before testing, so a message made only of whitespace
			// counts as valid.
			if (pxp.getErrorMessage().trim().length() > 0) {
				rptInf.setIsValid(false);
				rptInf.setErrorMessage(pxp.getErrorMessage());
			} else {
				rptInf.setIsValid(true);
			}
		} catch (Exception e) {
			rptInf.setIsValid(false);
			rptInf.setErrorMessage(e.getMessage());
			Util_Logger.warning(logger, "Exception occured when parsing " + fname, e);
		}

		if (null != doc) {
			// The version is the third colon-separated piece of the xmlns:ase value, so "a:b:c"
			// gives "c". A missing attribute yields "", which splits to one piece, so the version
			// becomes null.
			String[] namespace = this.getAttribute(doc, "ase:aseXML", "xmlns:ase").split(":");
			String version = namespace.length > 2 ? namespace[2] : null;

			String from = getElement(doc, "From");
			String fromDescription = getAttribute(doc, "From", "description");
			String to = getElement(doc, "To");
			String toDescription = getAttribute(doc, "To", "description");
			String messageID = getElement(doc, "MessageID");
			String trxGroup = getElement(doc, "TransactionGroup");
			String priority = getElement(doc, "Priority");
			String securityContext = getElement(doc, "SecurityContext");

			rptInf.setSchemaVersion(version);
			rptInf.setPriority(priority);
			rptInf.setSecurityContext(securityContext);
			rptInf.setTransGroup(trxGroup);
			rptInf.setInitMsgId(messageID);
			rptInf.setFromName(from);
			rptInf.setFromDesc(fromDescription);
			rptInf.setToName(to);
			rptInf.setToDesc(toDescription);
		}
	}

	/**
	 * Joins the first child's value of every element with this tag name, with no separator, so two
	 * From elements give their texts run together. Elements without children are skipped, and no
	 * match gives "".
	 */
	private String getElement(Document doc, String elementString) {
		NodeList nl = doc.getElementsByTagName(elementString);

		if (null == nl) {
			return "";
		}

		StringBuffer sb = new StringBuffer();

		int length = nl.getLength();
		for (int i = 0; i < length; i++) {
			Node e = nl.item(i);
			if (null != e) {
				if (null != e.getFirstChild()) {
					sb.append(e.getFirstChild().getNodeValue());
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Returns the value of the attribute on the last matching element that has it, or "" if no
	 * element has it. Every node returned by getElementsByTagName is cast to Element.
	 */
	private String getAttribute(Document UnitDefDoc, String elementString, String attributeString) {
		String tempvalue = "";
		NodeList nl = UnitDefDoc.getElementsByTagName(elementString);

		if (null == nl) {
			return tempvalue;
		}

		int length = nl.getLength();

		for (int i = 0; i < length; i++) {
			Element tempel = (Element) nl.item(i);
			NamedNodeMap nlUnitDefAttrMap = tempel.getAttributes();

			// The outer check skips elements without the attribute, and the inner scan then copies
			// the matching attribute's value.
			if (nlUnitDefAttrMap.getNamedItem(attributeString) != null) {

				int attrleng = nlUnitDefAttrMap.getLength();
				for (int j = 0; j < attrleng; j++) {
					Attr tempAttr = (Attr) nlUnitDefAttrMap.item(j);
					if (tempAttr.getNodeName().equals(attributeString)) {
						tempvalue = tempAttr.getNodeValue();
					}
				}
			}
		}

		return tempvalue;
	}

}
