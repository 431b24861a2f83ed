package au.com.dranedex.Pdr.Batcher.Processor.aseXML.Xml;

/**
 * Watermarks of the AEMO inbox of a data source.  New files are only sent once
 * the inbox holds fewer files than the low mark, and then only until it holds
 * the high mark.
 */
public class ProcessWatermark {

	private int itsInboxLowMark;

	private int itsInboxHighMark;

	public ProcessWatermark(int inboxLowMark, int inboxHighMark) {
		itsInboxLowMark = inboxLowMark;
		itsInboxHighMark = inboxHighMark;
	}

	public int getInboxLowMark() {
		return itsInboxLowMark;
	}

	public int getInboxHighMark() {
		return itsInboxHighMark;
	}
}
