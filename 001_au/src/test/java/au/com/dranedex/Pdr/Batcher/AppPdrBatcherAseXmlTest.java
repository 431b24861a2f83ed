package au.com.dranedex.Pdr.Batcher;

import static au.com.dranedex.Pdr.Batcher.TestProgram.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * ASEXML thread mode through AppPdrBatcher.main: an Apache MINA FtpServer in this JVM plays AEMO (user pdr/secret,
 * home target/it-asexml/aemo with INBOX, OUTBOX and STOPBOX), the local root is target/it-asexml/local.  The tests
 * share the running program; each leaves the AEMO INBOX empty, as the inbox watermarks count its files.
 */
class AppPdrBatcherAseXmlTest
{
	private static final File ROOT = new File("target/it-asexml");
	private static final File AEMO = new File(ROOT, "aemo"), LOCAL = new File(ROOT, "local");
	private static final String TXN = "<Transactions><Transaction transactionID=\"T1\"/></Transactions>";
	private static FtpTestServer aemo;

	@BeforeAll
	static void startServerAndProgram() throws Exception
	{
		freshFolders(ROOT, "aemo/INBOX", "aemo/OUTBOX", "aemo/STOPBOX", "local/INBOX", "local/OUTBOX", "holding");
		Files.writeString(new File(AEMO, "STOPBOX/STOPPED_20240102.txt").toPath(), "");
		aemo = new FtpTestServer("pdr", AEMO);
		start("pdrBatcherAseXmlTest.properties");
	}

	@AfterAll
	static void stopProgramAndServer() throws Exception
	{
		stop();
		aemo.stop();
	}

	private static String aseXml(String from, String to, String messageId, String body)
	{
		return "<?xml version=\"1.0\"?><ase:aseXML xmlns:ase=\"urn:aseXML:r38\"><Header><From description=\"" + from + " desc\">" + from
				+ "</From><To description=\"" + to + " desc\">" + to + "</To><MessageID>" + messageId + "</MessageID>"
				+ "<MessageDate>2024-01-02T03:04:05+10:00</MessageDate><TransactionGroup>MDMT</TransactionGroup><Priority>Low</Priority></Header>"
				+ body + "</ase:aseXML>";
	}

	/** Writes a file whole (through a .part name) so that the batcher never lists it half written */
	private static byte[] put(File f, byte[] data) throws Exception
	{
		File part = new File(f.getPath() + ".part");
		Files.write(part.toPath(), data);
		assertTrue(part.renameTo(f));
		return data;
	}

	/** Writes a ZIP file holding one aseXML transaction file */
	private static byte[] zip(File f, String xml) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(bytes))
		{
			z.putNextEntry(new ZipEntry(f.getName().replaceAll("\\.\\w+$", ".xml")));
			z.write(xml.getBytes(StandardCharsets.UTF_8));
		}
		return put(f, bytes.toByteArray());
	}

	/** AEMO's acknowledgement of a sent file in the AEMO OUTBOX */
	private static void ack(String name, String status, String eventClass) throws Exception
	{
		String event = eventClass == null ? "" : "<Event class=\"" + eventClass + "\" severity=\"Error\"><Code>1</Code></Event>";
		put(new File(AEMO, "OUTBOX/" + name + ".ack"), aseXml("NEMMCO", "PDRTEST", "ACK-" + name, "<Acknowledgements><MessageAcknowledgement initiatingMessageID=\""
				+ name + "\" receiptDate=\"2024-01-02T03:04:06+10:00\" status=\"" + status + "\">" + event + "</MessageAcknowledgement></Acknowledgements>")
				.getBytes(StandardCharsets.UTF_8));
	}

	private static String xpath(File f, String path) throws Exception
	{
		return XPathFactory.newInstance().newXPath().evaluate(path, DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f));
	}

	private static byte[] read(File f) throws Exception
	{
		return Files.readAllBytes(f.toPath());
	}

	@Test
	void sentFileIsAckedIntoDoneWhileB2BFileToStoppedParticipantWaits() throws Exception
	{
		File b2b = new File(LOCAL, "INBOX/B2B_S.ZIP");
		zip(b2b, aseXml("PDRTEST", "STOPPED", "B2B-S", TXN));
		// left SENDING by an interrupted send: back to ZIP, then sent
		byte[] a = zip(new File(LOCAL, "INBOX/SEND_A.SENDING"), aseXml("PDRTEST", "NEMMCO", "SEND-A", TXN));
		File sent = new File(AEMO, "INBOX/SEND_A.ZIP"), done = new File(LOCAL, "INBOX/Done/SEND_A.ZIP");
		waitFor(() -> sent.exists() && new File(LOCAL, "INBOX/SEND_A.SENT").exists());
		assertArrayEquals(a, read(sent));

		ack("SEND_A", "Accept", null);
		waitFor(() -> done.exists() && !sent.exists());
		assertArrayEquals(a, read(done));
		assertEquals("Accept", xpath(new File(LOCAL, "INBOX/Done/SEND_A.ack"), "//MessageAcknowledgement/@status"));
		assertFalse(sent.exists());
		assertFalse(new File(LOCAL, "INBOX/SEND_A.SENT").exists());
		assertTrue(b2b.exists());
		assertFalse(new File(AEMO, "INBOX/B2B_S.ZIP").exists());
		assertTrue(b2b.delete());
	}

	@Test
	void sentFilesAreNackedOrAskedToResend() throws Exception
	{
		byte[] n = zip(new File(LOCAL, "INBOX/SEND_N.ZIP"), aseXml("PDRTEST", "NEMMCO", "SEND-N", TXN));
		byte[] r = zip(new File(LOCAL, "INBOX/SEND_R.ZIP"), aseXml("PDRTEST", "NEMMCO", "SEND-R", TXN));
		waitFor(() -> new File(AEMO, "INBOX/SEND_N.ZIP").exists() && new File(AEMO, "INBOX/SEND_R.ZIP").exists()
				&& new File(LOCAL, "INBOX/SEND_N.SENT").exists() && new File(LOCAL, "INBOX/SEND_R.SENT").exists());
		ack("SEND_N", "Reject", "Message");
		ack("SEND_R", "Reject", "Processing");
		File nack = new File(LOCAL, "INBOX/Nack/SEND_N.ZIP"), resend = new File(LOCAL, "INBOX/Resend/SEND_R.ZIP");
		waitFor(() -> nack.exists() && resend.exists() && new File(AEMO, "INBOX").list().length == 0);
		assertArrayEquals(n, read(nack));
		assertArrayEquals(r, read(resend));
		assertTrue(new File(LOCAL, "INBOX/Nack/SEND_N.ack").exists() && new File(LOCAL, "INBOX/Resend/SEND_R.ack").exists());
		assertArrayEquals(new String[0], new File(AEMO, "INBOX").list());
	}

	@Test
	void receivedFileIsAckedAndCopiedToTheLocalOutbox() throws Exception
	{
		File in = new File(AEMO, "OUTBOX/RECV_B.ZIP"), ack = new File(AEMO, "INBOX/RECV_B.ack"), copy = new File(LOCAL, "OUTBOX/RECV_B.ZIP");
		byte[] b = zip(in, aseXml("NEMMCO", "PDRTEST", "RECV-B", TXN));
		waitFor(() -> ack.exists() && copy.exists());
		assertArrayEquals(b, read(copy));
		assertEquals("urn:aseXML:r38|PDRTEST|PDRTEST desc|NEMMCO|NEMMCO desc|MDMT|Low|RECV-B|Accept", String.join("|",
				xpath(ack, "/*/namespace::ase"), xpath(ack, "//From"), xpath(ack, "//From/@description"), xpath(ack, "//To"), xpath(ack, "//To/@description"),
				xpath(ack, "//TransactionGroup"), xpath(ack, "//Priority"), xpath(ack, "//@initiatingMessageID"), xpath(ack, "//@status")));

		// AEMO removes the acknowledged file, so the ack is stale
		assertTrue(in.delete());
		waitFor(() -> !ack.exists());
		assertFalse(ack.exists());
		assertArrayEquals(new String[] { "RECV_B.ZIP" }, new File(LOCAL, "OUTBOX").list());
	}

	@Test
	void malformedReceivedFilesAreNacked() throws Exception
	{
		File x = new File(AEMO, "OUTBOX/RECV_X.ZIP"), y = new File(AEMO, "OUTBOX/RECV_Y.ZIP");
		File nackX = new File(AEMO, "INBOX/RECV_X.nack"), nackY = new File(AEMO, "INBOX/RECV_Y.nack");
		// no aseXML namespace, so the schema rejects it
		zip(x, "<?xml version=\"1.0\"?><aseXML><Header><From>NEMMCO</From><To>PDRTEST</To><MessageID>RECV-X</MessageID></Header></aseXML>");
		put(y, "not a zip".getBytes(StandardCharsets.UTF_8));
		waitFor(() -> nackX.exists() && nackY.exists());
		assertEquals("PDRTEST|NEMMCO|RECV-X|Reject", String.join("|", xpath(nackX, "//From"), xpath(nackX, "//To"),
				xpath(nackX, "//@initiatingMessageID"), xpath(nackX, "//@status")));
		assertTrue(xpath(nackX, "//Explanation").contains("aseXML"), xpath(nackX, "//Explanation"));
		assertEquals("Reject", xpath(nackY, "//@status"));
		assertFalse(xpath(nackY, "//Explanation").isBlank());
		assertArrayEquals(new String[0], new File(LOCAL, "OUTBOX").list((d, n) -> n.startsWith("RECV_X") || n.startsWith("RECV_Y")));

		assertTrue(x.delete() && y.delete());
		waitFor(() -> !nackX.exists() && !nackY.exists());
		assertFalse(nackX.exists() || nackY.exists());
	}

	@Test
	void inboxWatermarksHoldSendingBack() throws Exception
	{
		// the AEMO INBOX holds the low mark (2) of unacknowledged files
		put(new File(AEMO, "INBOX/OLD_1.ZIP"), new byte[1]);
		put(new File(AEMO, "INBOX/OLD_2.ZIP"), new byte[1]);
		Thread.sleep(1500);
		for (int i = 1; i <= 3; i++)
			zip(new File(LOCAL, "INBOX/MARK_" + i + ".ZIP"), aseXml("PDRTEST", "NEMMCO", "MARK-" + i, TXN));
		Thread.sleep(2000);
		assertEquals(3, new File(LOCAL, "INBOX").list((d, n) -> n.startsWith("MARK_") && n.endsWith(".ZIP")).length);

		// below the low mark the inbox is filled up to the high mark (3)
		assertTrue(new File(AEMO, "INBOX/OLD_1.ZIP").delete());
		waitFor(() -> new File(AEMO, "INBOX").list().length == 3);
		Thread.sleep(1500);
		assertEquals(2, new File(LOCAL, "INBOX").list((d, n) -> n.startsWith("MARK_") && n.endsWith(".SENT")).length);
		assertEquals(3, new File(AEMO, "INBOX").list().length);

		for (File f : new File(LOCAL, "INBOX").listFiles((d, n) -> n.startsWith("MARK_")))
			f.delete();
		for (File f : new File(AEMO, "INBOX").listFiles())
			f.delete();
	}
}
