/*
 * Plain mutable holder for one received ZIP file. Whoever examines the file fills it through the
 * setters, and AckFileWriter.generateAck reads it through the getters to build the
 * MessageAcknowledgement. No value is checked or defaulted here, and only itsIsValid starts with a
 * set value.
 */
package au.com.dranedex.Pdr.Batcher.Processor.aseXML.Xml;

/**
 * Details of the aseXML transaction file within a received ZIP file: its
 * validity and the message header that the acknowledgement answers.
 */
public class ZipFileInfo {

	/**
	 * Starts false, so an info never marked valid produces a Reject ack, with itsErrorMessage
	 * written as the Event's Explanation.
	 */
	private boolean itsIsValid = false;
	private String itsErrorMessage;
	/**
	 * When blank, AckFileWriter falls back to its DEFAULT_SCHEMA_VERSION for the root element's
	 * namespace.
	 */
	private String itsSchemaVersion;
	/**
	 * Priority and security context are copied into the ack header only when they are not blank;
	 * otherwise the element is left out.
	 */
	private String itsPriority;
	private String itsSecurityContext;
	private String itsTransGroup;
	private String itsInitMsgId;
	/**
	 * The received From and To. AckFileWriter swaps them, so itsToName becomes the ack's From and
	 * the prefix of its MessageID.
	 */
	private String itsFromName;
	private String itsFromDesc;
	private String itsToName;
	private String itsToDesc;

	public boolean isValid() { return itsIsValid; }
	public void setIsValid(boolean isValid) { itsIsValid = isValid; }

	public String getErrorMessage() { return itsErrorMessage; }
	public void setErrorMessage(String errorMessage) { itsErrorMessage = errorMessage; }

	public String getSchemaVersion() { return itsSchemaVersion; }
	public void setSchemaVersion(String schemaVersion) { itsSchemaVersion = schemaVersion; }

	public String getPriority() { return itsPriority; }
	public void setPriority(String priority) { itsPriority = priority; }

	public String getSecurityContext() { return itsSecurityContext; }
	public void setSecurityContext(String securityContext) { itsSecurityContext = securityContext; }

	public String getTransGroup() { return itsTransGroup; }
	public void setTransGroup(String transGroup) { itsTransGroup = transGroup; }

	public String getInitMsgId() { return itsInitMsgId; }
	public void setInitMsgId(String initMsgId) { itsInitMsgId = initMsgId; }

	public String getFromName() { return itsFromName; }
	public void setFromName(String fromName) { itsFromName = fromName; }

	public String getFromDesc() { return itsFromDesc; }
	public void setFromDesc(String fromDesc) { itsFromDesc = fromDesc; }

	public String getToName() { return itsToName; }
	public void setToName(String toName) { itsToName = toName; }

	public String getToDesc() { return itsToDesc; }
	public void setToDesc(String toDesc) { itsToDesc = toDesc; }
}
