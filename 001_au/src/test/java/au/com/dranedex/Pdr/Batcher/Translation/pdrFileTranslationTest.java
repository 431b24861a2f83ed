/*
 * Tests translation specs, which are steps joined by '|', each a name followed by dash options.
 * resolveConfig parses a spec and transformSourceFile applies it to files in a per-test temp
 * folder. Each test writes an input with write and runs translate. It then reads the results from
 * that folder, using the returned FtpFileInfo list to learn output names. Outputs land beside the
 * input and may replace or rename it. The class also runs the transform tool's main with -t spec
 * and -i file, checks that bad specs throw ApplicationException, and checks validator lookup by
 * extension.
 */
package au.com.dranedex.Pdr.Batcher.Translation;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import au.com.dranedex.Pdr.Batcher.AppPdrBatcherTransformTest;
import au.com.dranedex.Pdr.Batcher.Validator.pdrFileValidatorFactory;
import au.com.dranedex.Util.ApplicationException;
import au.com.dranedex.Util.FtpFileInfo;

/**
 * File translators chained as in batcher_thread_N_file_translator, and the AppPdrBatcherTransformTest tool
 */
class pdrFileTranslationTest
{
	/**
	 * JUnit makes a new folder for each test and deletes it afterwards.
	 */
	@TempDir
	File tmp;

	private File write(String name, String text) throws Exception
	{
		File f = new File(tmp, name);
		Files.writeString(f.toPath(), text);
		return f;
	}

	/**
	 * The file's directory and the working folder are both tmp, so outputs are written next to the
	 * input.
	 */
	private List<FtpFileInfo> translate(String spec, File f) throws Exception
	{
		FtpFileInfo fi = new FtpFileInfo();
		fi.setFilename(f.getName());
		fi.setDirectory(tmp.getPath());
		return pdrFileTranslationUtil.transformSourceFile(fi, pdrFileTranslationUtil.resolveConfig(spec), tmp.getPath(), 1);
	}

	private String read(String name) throws Exception
	{
		return Files.readString(new File(tmp, name).toPath());
	}

	@Test
	void transformToolRewritesTheInputInItsFolder() throws Exception
	{
		// The tool reads the config property, so it is set before main runs.
		System.setProperty("config", "pdrBatcherLocalTest.properties");
		File in = write("int111_v5.csv", "int,current_date\n1,2\n");
		// -to_line 1 limits the replacement to the header line; {name} keeps the base name without
		// extension, so int111_v5.csv becomes DWGM_int111_v5.gascsv.
		AppPdrBatcherTransformTest.main(new String[] { "-t", "REPLACE -find current_date -replace curr_date -to_line 1|RENAME -name DWGM_{name}.gascsv", "-i", in.getPath() });
		// The expected text has no trailing newline, so lines are joined only between them.
		assertEquals("int,curr_date\n1,2", read("DWGM_int111_v5.gascsv"));
		assertFalse(in.exists());
	}

	@Test
	void lineTranslatorsTakeTheirParameters() throws Exception
	{
		// FILTER: a case-insensitive regex keeps its classes, --filter defaults to include
		translate("FILTER -f \\S+x -r|FILTER -f C -ft exclude", write("f.txt", "AX\nb x\ncX\ndy"));
		assertEquals("AX", read("f.txt"));
		// TAIL counts back from the end, INSERT adds a line, RENAME resolves tokens
		List<FtpFileInfo> out = translate("TAIL -l -2|INSERT -l 1 -t H|RENAME -n {name}_{date:yyyy}.{ext}", write("t.csv", "1\n2\n3"));
		String name = "t_" + Calendar.getInstance().get(Calendar.YEAR) + ".csv";
		assertEquals(name, out.get(0).getFilename());
		assertEquals("H\n2\n3", read(name));
		// TAIL counts the lines of a file that isn't UTF-8 as it reads them
		File latin1 = new File(tmp, "l.csv");
		// Bytes: "1", a newline, one byte that is not valid UTF-8, a newline, "3"; TAIL -1 must
		// still find "3" as the last line.
		Files.write(latin1.toPath(), new byte[] { '1', '\n', (byte) 0xE9, '\n', '3' });
		translate("TAIL -l -1", latin1);
		assertEquals("3", read("l.csv"));
	}

	@Test
	void scriptGetsTheFileAsItsArgument() throws Exception
	{
		// The script gets the file path as $1 and overwrites the file.
		File script = write("s.sh", "printf 'by script' > \"$1\"\n");
		assertTrue(script.setExecutable(true));
		translate("SCRIPT -l " + script.getPath(), write("s.txt", "before"));
		assertEquals("by script", read("s.txt"));
		// output beyond the pipes' buffers, on both streams, doesn't hold the script up
		File noisy = write("n.sh", "head -c 200000 /dev/zero >&2; head -c 200000 /dev/zero; printf 'after output' > \"$1\"\n");
		assertTrue(noisy.setExecutable(true));
		// If either stream were not drained, the script would block; the preemptive timeout turns
		// such a hang into a failure after 60 seconds.
		assertTimeoutPreemptively(Duration.ofSeconds(60), () -> translate("SCRIPT -l " + noisy.getPath(), write("n.txt", "before")));
		assertEquals("after output", read("n.txt"));
		// OS pipes the file through a command, whose error output doesn't hold it up either
		File upper = write("u.sh", "head -c 200000 /dev/zero >&2; tr a-z A-Z\n");
		assertTrue(upper.setExecutable(true));
		assertTimeoutPreemptively(Duration.ofSeconds(60), () -> translate("OS -l " + upper.getPath(), write("u.txt", "a\nb")));
		assertEquals("A\nB", read("u.txt"));
	}

	@Test
	void asexmlToCsvSkipsTransactionsWithoutPayload() throws Exception
	{
		// T1 has CSVIntervalData and T2 has only Other, so one output is expected.
		File xml = write("m.xml", "<ase:aseXML xmlns:ase=\"urn:aseXML:r38\"><Header><From>A</From><To>B</To><MessageID>M1</MessageID>"
				+ "<MessageDate>2024-01-02T03:04:05+10:00</MessageDate><TransactionGroup>MTRD</TransactionGroup></Header><Transactions>"
				+ "<Transaction transactionID=\"T1\" transactionDate=\"2024-01-02T03:04:05+10:00\"><CSVIntervalData>100,NEM12\n200,X\n</CSVIntervalData></Transaction>"
				+ "<Transaction transactionID=\"T2\" transactionDate=\"2024-01-02T03:04:05+10:00\"><Other/></Transaction></Transactions></ase:aseXML>");
		// -d pairs the transaction group with the payload element; the name tokens take the
		// transaction and message IDs, giving T1_M1.csv.
		List<FtpFileInfo> out = translate("ASEXML_TO_CSV -d MTRD:CSVIntervalData -n {transactionid}_{messageid}.csv", xml);
		assertEquals(1, out.size());
		assertEquals("100,NEM12\n200,X", read("T1_M1.csv"));
		assertFalse(xml.exists());
	}

	@Test
	void nemCsvToJsonTakesQuotedDates() throws Exception
	{
		// The date is quoted, and the value "0,5" is quoted with a comma inside; the row is read
		// from data.reports[0].data[0].
		List<FtpFileInfo> out = translate("NEMCSV_TO_JSON", write("scada.CSV",
				"C,NEMP.WORLD,DISPATCHSCADA,AEMO,PUBLIC,2020/08/12,05:00:14,0000000325305263,DISPATCHSCADA,0000000325305263\n"
				+ "I,DISPATCH,UNIT_SCADA,1,SETTLEMENTDATE,DUID,SCADAVALUE\n"
				+ "D,DISPATCH,UNIT_SCADA,1,\"2020/08/12 05:05:00\",AGLHAL,\"0,5\"\n"
				+ "C,\"END OF REPORT\",3\n"));
		JsonObject json = new Gson().getAdapter(JsonElement.class).fromJson(read(out.get(0).getFilename())).getAsJsonObject();
		JsonObject row = json.getAsJsonObject("data").getAsJsonArray("reports").get(0).getAsJsonObject().getAsJsonArray("data").get(0).getAsJsonObject();
		assertTrue(row.get("SETTLEMENTDATE").getAsString().startsWith("2020-08-12T05:05:00.000"));
		// The quoted value stays whole instead of being split at its comma.
		assertEquals("0,5", row.get("SCADAVALUE").getAsString());
	}

	@Test
	void archivesRoundTripFlatteningFolders() throws Exception
	{
		// 7z, then unzip, then gz; the result must be r.csv.gz and decompress to the original
		// text.
		List<FtpFileInfo> out = translate("ZIP -t 7z|UNZIP|ZIP -t gz", write("r.csv", "round trip"));
		assertEquals("r.csv.gz", out.get(0).getFilename());
		try (GZIPInputStream in = new GZIPInputStream(new FileInputStream(new File(tmp, "r.csv.gz"))))
		{
			assertEquals("round trip", new String(in.readAllBytes()));
		}

		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(new File(tmp, "n.zip"))))
		{
			// The entry sits in a sub folder, and UNZIP must write it as in.csv directly in tmp.
			zos.putNextEntry(new ZipEntry("sub/in.csv"));
			zos.write("nested".getBytes());
		}
		out = translate("UNZIP", new File(tmp, "n.zip"));
		assertEquals("in.csv", out.get(0).getFilename());
		assertEquals("nested", read("in.csv"));
	}

	@Test
	void badSpecsFailAndExtensionlessFilesSkipValidation() throws Exception
	{
		// One unknown step, or an unknown option such as -x on RENAME, rejects the whole spec.
		assertThrows(ApplicationException.class, () -> pdrFileTranslationUtil.resolveConfig("NONE|FOO"));
		assertThrows(ApplicationException.class, () -> pdrFileTranslationUtil.resolveConfig("RENAME -x 1"));
		// A null extension gives no validator, so such files skip validation, while XML gets one.
		assertNull(pdrFileValidatorFactory.getInstance().getValidator(null));
		assertNotNull(pdrFileValidatorFactory.getInstance().getValidator("XML"));
	}
}
