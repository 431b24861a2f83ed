package au.com.dranedex.Pdr.Batcher.Processor.aseXML.Xml;

import au.com.dranedex.Pdr.Batcher.Processor.aseXML.pdrBatcherHandlerAseXMLHandler;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the aseXML MessageAcknowledgement that AEMO returns for a sent file.
 */
public class AckFileParser {

	private String itsDataSource;

	public AckFileParser(String dataSource) {
		itsDataSource = dataSource;
	}

	/**
	 * Determines the outcome of a sent file from its ack file: Accept is Positive;
	 * a Reject caused by the receiver's processing (an Event of class Processing) is
	 * Resend; any other Reject is Negative.
	 *
	 * @param path path of the ack file
	 * @return pdrBatcherHandlerAseXMLHandler POSITIVE_ACK, NEGATIVE_ACK or RESEND_ACK
	 * @throws Exception when the file can't be parsed or holds no MessageAcknowledgement
	 */
	public String validateAckFile(String path) throws Exception {
		NodeList acks = BatcherDOMParserFactory.getInstance().getParser(itsDataSource)
				.createDocument(path, false).getElementsByTagName("MessageAcknowledgement");
		if (acks.getLength() == 0) {
			throw new Exception("No MessageAcknowledgement found in " + path);
		}
		Element ack = (Element) acks.item(0);
		if (ack.getAttribute("status").equalsIgnoreCase("Accept")) {
			return pdrBatcherHandlerAseXMLHandler.POSITIVE_ACK;
		}
		NodeList events = ack.getElementsByTagName("Event");
		for (int i = 0; i < events.getLength(); i++) {
			if (((Element) events.item(i)).getAttribute("class").equalsIgnoreCase("Processing")) {
				return pdrBatcherHandlerAseXMLHandler.RESEND_ACK;
			}
		}
		return pdrBatcherHandlerAseXMLHandler.NEGATIVE_ACK;
	}
}
