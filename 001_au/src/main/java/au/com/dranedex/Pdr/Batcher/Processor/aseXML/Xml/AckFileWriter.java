package au.com.dranedex.Pdr.Batcher.Processor.aseXML.Xml;

import au.com.dranedex.Util.Util;
import au.com.dranedex.Util.Util_Logger;

import java.io.File;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes the aseXML MessageAcknowledgement for a received ZIP file: Accept when
 * its transaction file is valid, otherwise Reject with the error.  The header
 * answers the received one, so From and To are swapped.
 */
public class AckFileWriter {

	private static Logger logger = LoggerFactory.getLogger(AckFileWriter.class);

	/**
	 * Schema version used when the received file had none (it could not be parsed)
	 */
	private static final String DEFAULT_SCHEMA_VERSION = "r38";

	private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";

	private String itsDataSource;

	public AckFileWriter(String dataSource) {
		itsDataSource = dataSource;
	}

	/**
	 * Writes the acknowledgement file
	 *
	 * @param path path of the ack file
	 * @param info details of the received file
	 * @throws Exception when the file can't be written
	 */
	public void generateAck(String path, ZipFileInfo info) throws Exception {
		Date now = new Date();
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = doc.createElementNS("urn:aseXML:" + Util.isBlank(info.getSchemaVersion(), DEFAULT_SCHEMA_VERSION), "ase:aseXML");
		doc.appendChild(root);

		Element header = add(root, "Header", null);
		add(header, "From", info.getToName()).setAttribute("description", Util.noNull(info.getToDesc()));
		add(header, "To", info.getFromName()).setAttribute("description", Util.noNull(info.getFromDesc()));
		add(header, "MessageID", Util.noNull(info.getToName()) + "-" + Util.dateToStr(now, "yyyyMMddHHmmssSSS"));
		add(header, "MessageDate", Util.dateToStr(now, DATE_FORMAT));
		add(header, "TransactionGroup", info.getTransGroup());
		if (!Util.isBlank(info.getPriority())) {
			add(header, "Priority", info.getPriority());
		}
		if (!Util.isBlank(info.getSecurityContext())) {
			add(header, "SecurityContext", info.getSecurityContext());
		}

		Element ack = add(add(root, "Acknowledgements", null), "MessageAcknowledgement", null);
		ack.setAttribute("initiatingMessageID", Util.noNull(info.getInitMsgId()));
		ack.setAttribute("receiptDate", Util.dateToStr(now, DATE_FORMAT));
		ack.setAttribute("status", info.isValid() ? "Accept" : "Reject");
		if (!info.isValid()) {
			Element event = add(ack, "Event", null);
			event.setAttribute("class", "Message");
			event.setAttribute("severity", "Error");
			add(event, "Code", "1");
			add(event, "Explanation", info.getErrorMessage());
		}

		Transformer tf = TransformerFactory.newInstance().newTransformer();
		tf.setOutputProperty(OutputKeys.INDENT, "yes");
		tf.transform(new DOMSource(doc), new StreamResult(new File(path)));
		Util_Logger.debug(logger, "Generated " + (info.isValid() ? "ack" : "nack") + " file " + path + " for data source " + itsDataSource);
	}

	/**
	 * Appends a child element, with text unless the text is null
	 */
	private Element add(Element parent, String name, String text) {
		Element e = parent.getOwnerDocument().createElement(name);
		if (text != null) {
			e.setTextContent(text);
		}
		parent.appendChild(e);
		return e;
	}
}
