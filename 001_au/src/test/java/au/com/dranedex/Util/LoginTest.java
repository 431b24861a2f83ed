package au.com.dranedex.Util;

import static au.com.dranedex.Pdr.Batcher.TestProgram.*;
import static org.junit.jupiter.api.Assertions.*;

import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The login of a program using the library with the XML configuration: the shipped DDL makes the user tables in
 * database pdr5_login (which the test creates and drops), then ApplicationManager.init starts the database, the web
 * server on a free port and the authentication manager from loginTest.xml, and the program registers itself
 */
class LoginTest
{
	/**
	 * The HMAC key that post and get sign with when it is passed in.
	 */
	private static final String KEY = "pdr5-login-key";

	/**
	 * The caller's authorisation provider: an action needs the role of its name; the context is the user and its roles
	 */
	public static class Roles implements AuthorisationProviderInt
	{
		public List<String> resolveRole(String method, AuthorisationActionEnum action)
		{
			return new ArrayList<>(List.of(action.name()));
		}

		public String resolveRolesToContext(String sessionKey, String issuedTo, String adminRole, List<IdentityRole> roles)
		{
			// For example "READER:READ", as logsInAndChecksBearerTokens checks. The user id
			// arrives in upper case.
			return issuedTo + ":" + roles.stream().map(r -> r.Role_Id).collect(Collectors.joining(","));
		}
	}

	@BeforeAll
	static void start() throws Exception
	{
		// "if exists" lets setup pass when an earlier run left the database behind.
		admin("drop database if exists pdr5_login", "create database pdr5_login");
		// The shipped DDL runs before init, so the user tables exist when the authentication
		// manager starts.
		assertEquals(0, java(AppDatabaseScriptRunner.class, "-u", "postgres", "-p", Crypt.getInstance().encrypt("pdr5pw"),
			"-c", "jdbc:postgresql://127.0.0.1:5432/pdr5_login", "-t", ";", "-s", "src/main/config/pdrAuthentication.sql").exit());
		port = freePort();
		base = "http://localhost:" + port;
		// Set before init, which starts the web server on this port. post and get use port and
		// base.
		System.setProperty("pdr5_login_port", Integer.toString(port));
		ApplicationManager am = ApplicationManager.getInstance();
		am.init("loginTest", "1.0", LoginTest.class, "loginTest.xml", AppConfiguration.class, null,
			am.buildStartOptions().startDatabase().startWebServer().startAuthenticationManager());
		// Registering the program lets /api/app/about report its name.
		am.register(new ApplicationInt()
		{
			public String getAppName() { return "loginTest"; }
			public String getAppVersion() { return "1.0"; }
			public Properties getConfiguration() { return new Properties(); }
			public void stop() { }
			public void finaliseShutdown() { }
		});
	}

	@AfterAll
	static void stop() throws Exception
	{
		ApplicationManager.getInstance().shutdown();
		DbManager.closeDbPool();
		admin("drop database pdr5_login");
	}

	private static void admin(String... statements) throws Exception
	{
		// This connects to database "test", since pdr5_login is created and dropped here.
		try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/test", "postgres", ""); Statement st = c.createStatement())
		{
			for (String s : statements)
				st.execute(s);
		}
	}

	/** Logs in; gives the session key, or null when refused */
	private static String login(String user, String password) throws Exception
	{
		WebHttpResponse r = post("/api/authentication", null, "{\"Username\":\"" + user + "\",\"Password\":\"" + password + "\"}");
		// On 200 the body is the session key.
		return r.ReturnCode == 200 ? r.Body : null;
	}

	private static WebHttpResponse bearer(String token, String method, String path, String body) throws Exception
	{
		WebClient wc = new WebClient(5, 20);
		HttpURLConnection c = wc.getHttpURLConnection(method, new URL(base + path));
		c.setRequestProperty("Authorization", "Bearer " + token);
		// The body is written only when one is given, so GET sends none.
		if (body != null)
			c.getOutputStream().write(body.getBytes());
		return wc.readResponse(c);
	}

	@Test
	void logsInAndChecksBearerTokens() throws Exception
	{
		// the first users come through HMAC-signed calls; ADMIN is given the admin role
		assertEquals(200, post("/api/authentication/users", KEY, "{\"User_Id\":\"admin\",\"Password\":\"adminpw\",\"Is_Active\":1}").ReturnCode);
		assertEquals(200, post("/api/authentication/users", KEY,
			"{\"User_Id\":\"reader\",\"Password\":\"readpw\",\"Is_Active\":1,\"Roles\":[{\"Role_Id\":\"READ\",\"Is_Active\":1}]}").ReturnCode);

		assertTrue(get("/api/app/about", null).Body.contains("\"Name\": \"loginTest\""));
		assertNull(login("reader", "wrongpw"));
		String reader = login("reader", "readpw");
		// The session key is upper-case hex.
		assertTrue(reader.matches("[0-9A-F]+"), reader);
		// User ids are stored in upper case, so "reader" becomes READER.
		assertEquals("READER:READ", bearer(reader, "GET", "/api/authorisation", null).Body);

		// an admin-only method refuses a token without the admin role; an unknown token is refused everywhere
		String user = "{\"User_Id\":\"nopw\",\"Is_Active\":1}";
		assertEquals(403, bearer(reader, "POST", "/api/authentication/users", user).ReturnCode);
		// "0ABC" has the form of a key but was never issued.
		assertEquals(403, bearer("0ABC", "GET", "/api/authentication/roles", null).ReturnCode);

		// the admin creates a user without a password, who can not log in
		assertEquals(200, bearer(login("admin", "adminpw"), "POST", "/api/authentication/users", user).ReturnCode);
		// The new user is listed in upper case.
		assertTrue(get("/api/authentication/users", KEY).Body.contains("\"NOPW\""));
		// A user without a password can't log in, not even with an empty one.
		assertNull(login("nopw", ""));
	}
}
