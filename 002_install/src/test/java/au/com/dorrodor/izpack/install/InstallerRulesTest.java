/*
 * Calls the installer's validators and file actions directly, passing dynamic proxies for the
 * IzPack interfaces. Each proxy works off a plain map. setVariable writes into that map, so a test
 * can read back what a validator stored, and validate puts the field text in it under
 * getFieldContents. The validator test installs its fake InstallData first with user_ora_sid set,
 * because the Oracle directory check builds its paths from that value.
 */
package au.com.dorrodor.izpack.install;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.izforge.izpack.api.data.InstallData;
import com.izforge.izpack.panels.process.AbstractUIProcessHandler;
import com.izforge.izpack.panels.userinput.processorclient.ProcessingClient;
import com.izforge.izpack.panels.userinput.validator.Validator;

/** The rules of the installer's validators and file updaters, as IzPack calls them. */
class InstallerRulesTest
{
	@TempDir
	Path dir;

	/** An IzPack interface answering from the map by method name (first argument as key for getters); null otherwise. */
	@SuppressWarnings("unchecked")
	static <T> T fake(Class<T> type, Map<String, String> values)
	{
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> {
			if (m.getName().equals("setVariable"))
				return values.put((String) a[0], (String) a[1]);
			// Boolean methods answer false, because returning null for a primitive return type
			// would make the proxy throw NullPointerException.
			if (m.getReturnType() == boolean.class)
				return false;
			// A String getter whose first argument is a String looks that argument up, so a "name"
			// lookup finds "key". A getter without one uses its own method name as the key, as
			// getFieldContents does. Anything else gives null.
			return m.getReturnType() == String.class ? values.get(a != null && a[0] instanceof String ? (String) a[0] : m.getName()) : null;
		});
	}

	static final AbstractUIProcessHandler HANDLER = fake(AbstractUIProcessHandler.class, new HashMap<>());

	private static boolean validate(Validator validator, String field, Map<String, String> params)
	{
		Map<String, String> client = new HashMap<>(params);
		client.put("getFieldContents", field);
		return validator.validate(fake(ProcessingClient.class, client));
	}

	@Test
	void validatorsCheckTheAnswers() throws Exception
	{
		Map<String, String> variables = new HashMap<>();
		variables.put("user_ora_sid", "MMSDM");
		automatedInstallDataManager.getInstance().setData(fake(InstallData.class, variables));

		// The 15-character key fails and stores nothing; the 16-character one is stored under the
		// variable named by the name parameter.
		assertFalse(validate(new encryptionKeyValidator(), "0123456789abcde", Map.of("name", "key")));
		assertNull(variables.get("key"));
		assertTrue(validate(new encryptionKeyValidator(), "0123456789abcdef", Map.of("name", "key")));
		assertEquals("0123456789abcdef", variables.get("key"));

		File loader = dir.resolve("loader").toFile();
		new File(loader, "Reports").mkdirs();
		new File(loader, "Request").mkdirs();
		// A folder with only Reports and Request is refused; adding ReportsTrickle makes it pass.
		assertFalse(validate(new loaderInstallValidator(), loader.getPath(), Map.of()));
		new File(loader, "ReportsTrickle").mkdirs();
		assertTrue(validate(new loaderInstallValidator(), loader.getPath(), Map.of()));

		// /u01/data is refused. /u01/oradata passes and yields Table, Index and Temp paths under
		// it, with the SID in between.
		assertFalse(validate(new mmsdmOracleDirectoryValidator(), "/u01/data", Map.of()));
		assertTrue(validate(new mmsdmOracleDirectoryValidator(), "/u01/oradata", Map.of()));
		assertEquals("/u01/oradata/MMSDM/Table", variables.get("user_db_data_directory"));
		assertEquals("/u01/oradata/MMSDM/Index", variables.get("user_db_index_directory"));
		assertEquals("/u01/oradata/MMSDM/Temp", variables.get("user_db_temp_directory"));

		File jre = dir.resolve("jre").toFile();
		new File(jre, "lib").mkdirs();
		new File(jre, "bin/server").mkdirs();
		assertFalse(validate(new jreInstallValidator(), jre.getPath(), Map.of()));
		new File(jre, "bin/server/jvm.dll").createNewFile();
		assertTrue(validate(new jreInstallValidator(), jre.getPath(), Map.of()));
	}

	@Test
	void fileUpdatersSetTheValues() throws Exception
	{
		Path props = dir.resolve("pdr_key.properties");
		Files.writeString(props, "# key\nhash=\nport=8081\nname=old\n");
		// Takes the file, then key and value pairs. hash is filled in, name with an empty value
		// becomes the comment "# name", and all other lines stay as they were.
		new propertiesFileUpdater().run(HANDLER, new String[] { props.toString(), "hash", "0123456789abcdef", "name", "" });
		assertEquals("# key\nhash=0123456789abcdef\nport=8081\n# name\n", Files.readString(props));

		Path xml = dir.resolve("hazelcast.xml");
		Files.writeString(xml, "<hazelcast><network><port auto-increment=\"true\"/></network><cluster-name>a</cluster-name></hazelcast>");
		// A path that matches nothing changes nothing. An element path sets the element's text and
		// an @ path sets the attribute. An empty value removes the element, as cluster-name shows.
		new xmlFileUpdater().run(HANDLER, new String[] { xml.toString(), "/hazelcast/missing", "x", "/hazelcast/network/port", "5702",
				"/hazelcast/network/port/@auto-increment", "false", "/hazelcast/cluster-name", "" });
		String updated = Files.readString(xml).replaceAll("\\s", "");
		assertEquals("<hazelcast><network><portauto-increment=\"false\">5702</port></network></hazelcast>", updated);
	}

	@Test
	void fileRecursiveDeleteTakesMaskedFilesInSubfolders() throws Exception
	{
		Files.createDirectories(dir.resolve("lib/sub"));
		for (String name : new String[] { "lib/a.jar", "lib/sub/B.JAR", "lib/keep.txt", "lib/sub/keep.properties" })
			Files.createFile(dir.resolve(name));
		// The mask matches regardless of case and reaches subfolders, so B.JAR in sub is deleted,
		// while non-matching files stay.
		new fileRecursiveDelete().run(HANDLER, new String[] { dir.resolve("lib").toString(), "*.jar" });
		assertFalse(Files.exists(dir.resolve("lib/a.jar")) || Files.exists(dir.resolve("lib/sub/B.JAR")));
		assertTrue(Files.exists(dir.resolve("lib/keep.txt")) && Files.exists(dir.resolve("lib/sub/keep.properties")));
	}
}
