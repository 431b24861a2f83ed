/*
 * Writes a pdr_key.properties onto the test class path and captures what Crypt.main prints when it
 * encrypts a password. It then sets system properties and checks that XProperties expands
 * ${sys:...} references and decrypts ${sys:decrypt:...} ones. A reference that cannot be decrypted
 * is left unexpanded.
 */
package au.com.dranedex.Util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * Crypt from the command line with its key from pdr_key.properties, and encrypted settings read as ${sys:decrypt:...}
 */
class CryptTest
{
	@Test
	void commandLineEncryptsWithThePdrKeyAndSettingsDecrypt() throws Exception
	{
		// pdr_key.properties is read from the class path once, when Crypt starts
		File key = new File("target/test-classes/pdr_key.properties");
		Files.writeString(key.toPath(), "hash=0123456789abcdef\n");
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try
		{
			Crypt.main(new String[] { "S3cret!pass" });
		}
		finally
		{
			System.setOut(stdout);
			// Removed in finally so the written key does not stay in target/test-classes even when
			// main throws.
			key.delete();
		}
		// Line separators are normalised so the expected text matches on any platform.
		assertEquals("Passwd - encrypting - S3cret!pass\nReturns - 6pMlj69ozLkBGhxcya9tXm==\nDecrypting - S3cret!pass\n",
			printed.toString().replace(System.lineSeparator(), "\n"));

		Properties props = new XProperties();
		props.setProperty("db_url", "jdbc:postgresql://${sys:db_host}/pdr");
		props.setProperty("db_password", "${sys:decrypt:db_password}");
		props.setProperty("undecryptable", "${sys:decrypt:db_host}");
		System.setProperty("db_host", "localhost");
		System.setProperty("db_password", "6pMlj69ozLkBGhxcya9tXm==");
		assertEquals("S3cret!pass", props.getProperty("db_password"));
		assertEquals("jdbc:postgresql://localhost/pdr", props.getProperty("db_url"));
		// db_host holds plain text that Crypt cannot decrypt, so the reference comes back exactly
		// as written.
		assertEquals("${sys:decrypt:db_host}", props.getProperty("undecryptable"));
	}
}
