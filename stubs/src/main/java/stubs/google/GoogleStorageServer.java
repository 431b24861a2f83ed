/*
 * Stands in for Google Cloud Storage's JSON API (list, get with alt=media, media upload and delete of objects) and
 * Google's OAuth2 token service (the service account JWT bearer grant), which can't be run here. It serves HTTPS with a
 * PEM certificate and key, checks the RS256 JWT against the service account's public key, hands out bearer tokens for
 * an hour and keeps the objects in memory. Listings come in pages of 1000 entries. By hand:
 *   java -cp <stubs jar>:<jose4j jar>:<slf4j-api jar> stubs.google.GoogleStorageServer PORT CERT.pem KEY.pem CLIENT_EMAIL ACCOUNT_PUBLIC_KEY.pem
 */
package stubs.google;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.jose4j.json.JsonUtil;
import org.jose4j.jwa.AlgorithmConstraints;
import org.jose4j.jws.AlgorithmIdentifiers;
import org.jose4j.jwt.consumer.JwtConsumerBuilder;

public class GoogleStorageServer
{
	private static final String TOKEN_PATH = "/oauth2/v4/token";
	/** Entries in one page of a listing, the service's default maxResults */
	private static final int PAGE_SIZE = 1000;

	private final HttpsServer itsServer;
	private final String itsClientEmail;
	private final PublicKey itsAccountKey;
	private final Map<String, Long> itsTokens = new ConcurrentHashMap<String, Long>();
	private final Map<String, StoredObject> itsObjects = new ConcurrentSkipListMap<String, StoredObject>();

	private static class StoredObject
	{
		byte[] itsData;
		Date itsUpdated = new Date();
	}

	public GoogleStorageServer(int aPort, String aCertPem, String aKeyPem, String aClientEmail, PublicKey aAccountKey) throws Exception
	{
		itsClientEmail = aClientEmail;
		itsAccountKey = aAccountKey;
		Certificate lCert = CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(Files.readAllBytes(Paths.get(aCertPem))));
		KeyStore lStore = KeyStore.getInstance("PKCS12");
		lStore.load(null, null);
		lStore.setKeyEntry("server", KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(pem(aKeyPem))), new char[0], new Certificate[] { lCert });
		KeyManagerFactory lKeys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		lKeys.init(lStore, new char[0]);
		SSLContext lContext = SSLContext.getInstance("TLS");
		lContext.init(lKeys.getKeyManagers(), null, null);
		itsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", aPort), 0);
		itsServer.setHttpsConfigurator(new HttpsConfigurator(lContext));
		itsServer.setExecutor(Executors.newCachedThreadPool());
		itsServer.createContext("/", this::handle);
		itsServer.start();
	}

	public int getPort()
	{
		return itsServer.getAddress().getPort();
	}

	public void stop()
	{
		itsServer.stop(0);
	}

	private static byte[] pem(String aFile) throws Exception
	{
		return Base64.getMimeDecoder().decode(Files.readString(Paths.get(aFile)).replaceAll("-----[A-Z ]+-----", ""));
	}

	private static Map<String, String> query(String aRaw)
	{
		Map<String, String> lResult = new HashMap<String, String>();
		if (aRaw != null)
			for (String lPair : aRaw.split("&"))
			{
				int lEq = lPair.indexOf('=');
				if (lEq > 0)
					lResult.put(URLDecoder.decode(lPair.substring(0, lEq), StandardCharsets.UTF_8), URLDecoder.decode(lPair.substring(lEq + 1), StandardCharsets.UTF_8));
			}
		return lResult;
	}

	private static void reply(HttpExchange aExchange, int aStatus, String aType, byte[] aBody) throws Exception
	{
		if (aType != null)
			aExchange.getResponseHeaders().set("Content-Type", aType);
		aExchange.sendResponseHeaders(aStatus, aBody == null ? -1 : aBody.length);
		if (aBody != null)
			aExchange.getResponseBody().write(aBody);
		aExchange.close();
	}

	private static void json(HttpExchange aExchange, int aStatus, Map<String, ?> aBody) throws Exception
	{
		reply(aExchange, aStatus, "application/json; charset=UTF-8", JsonUtil.toJson(aBody).getBytes(StandardCharsets.UTF_8));
	}

	private static Map<String, Object> error(int aCode, String aMessage)
	{
		return Map.of("error", Map.of("code", aCode, "message", aMessage));
	}

	/**
	 * Only five fields are filled in, whereas Cloud Storage's object resource also carries fields
	 * such as generation, contentType and md5Hash.
	 */
	private static Map<String, Object> resource(String aBucket, String aName, StoredObject aObject)
	{
		SimpleDateFormat lFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		lFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		Map<String, Object> lResult = new LinkedHashMap<String, Object>();
		lResult.put("kind", "storage#object");
		lResult.put("bucket", aBucket);
		lResult.put("name", aName);
		lResult.put("size", Integer.toString(aObject.itsData.length));
		lResult.put("updated", lFormat.format(aObject.itsUpdated));
		return lResult;
	}

	private void handle(HttpExchange aExchange)
	{
		try
		{
			String lPath = aExchange.getRequestURI().getRawPath();
			String lMethod = aExchange.getRequestMethod();
			Map<String, String> lQuery = query(aExchange.getRequestURI().getRawQuery());
			byte[] lBody = aExchange.getRequestBody().readAllBytes();

			if (lMethod.equals("POST") && lPath.equals(TOKEN_PATH))
			{
				token(aExchange, query(new String(lBody, StandardCharsets.UTF_8)));
				return;
			}
			String lAuth = aExchange.getRequestHeaders().getFirst("Authorization");
			Long lExpiry = lAuth == null || !lAuth.startsWith("Bearer ") ? null : itsTokens.get(lAuth.substring(7));
			if (lExpiry == null || lExpiry < System.currentTimeMillis())
			{
				json(aExchange, 401, error(401, "Invalid Credentials"));
				return;
			}

			boolean lUpload = lPath.startsWith("/upload/");
			String lRest = lUpload ? lPath.substring(7) : lPath;
			if (!lRest.startsWith("/storage/v1/b/") || !lRest.substring(14).contains("/o"))
			{
				json(aExchange, 404, error(404, "Not Found"));
				return;
			}
			lRest = lRest.substring(14);
			String lBucket = lRest.substring(0, lRest.indexOf('/'));
			String lObject = lRest.substring(lBucket.length() + 2);

			// Only uploadType=media is accepted. Multipart and resumable uploads, which Cloud
			// Storage supports, fall through to the 400 reply.
			if (lUpload && lMethod.equals("POST") && lObject.isEmpty() && "media".equals(lQuery.get("uploadType")) && lQuery.get("name") != null)
			{
				StoredObject lStored = new StoredObject();
				lStored.itsData = lBody;
				itsObjects.put(lBucket + "/" + lQuery.get("name"), lStored);
				json(aExchange, 200, resource(lBucket, lQuery.get("name"), lStored));
			}
			else if (!lUpload && lMethod.equals("GET") && lObject.isEmpty())
				list(aExchange, lBucket, lQuery.getOrDefault("prefix", ""), lQuery.get("delimiter"), lQuery.get("pageToken"));
			else if (!lUpload && lObject.startsWith("/"))
			{
				String lKey = lBucket + "/" + URLDecoder.decode(lObject.substring(1), StandardCharsets.UTF_8);
				StoredObject lStored = itsObjects.get(lKey);
				if (lStored == null)
					json(aExchange, 404, error(404, "No such object: " + lKey));
				else if (lMethod.equals("DELETE"))
				{
					itsObjects.remove(lKey);
					reply(aExchange, 204, null, null);
				}
				else if (lMethod.equals("GET") && "media".equals(lQuery.get("alt")))
					reply(aExchange, 200, "application/octet-stream", lStored.itsData);
				else if (lMethod.equals("GET"))
					json(aExchange, 200, resource(lBucket, lKey.substring(lBucket.length() + 1), lStored));
				else
					json(aExchange, 405, error(405, "Method not allowed"));
			}
			else
				json(aExchange, 400, error(400, "Unsupported request"));
		}
		catch (Exception e)
		{
			try
			{
				json(aExchange, 500, error(500, String.valueOf(e.getMessage())));
			}
			catch (Exception e2)
			{
				aExchange.close();
			}
		}
	}

	private void token(HttpExchange aExchange, Map<String, String> aForm) throws Exception
	{
		String lAudience = "https://" + aExchange.getRequestHeaders().getFirst("Host") + TOKEN_PATH;
		try
		{
			if (!"urn:ietf:params:oauth:grant-type:jwt-bearer".equals(aForm.get("grant_type")))
				throw new Exception("Invalid grant_type: " + aForm.get("grant_type"));
			// Google's token service also requires a scope claim and rejects an exp more than an
			// hour after iat. This stub checks neither, and takes the expected audience from the
			// request's Host header rather than from Google's own token endpoint.
			new JwtConsumerBuilder()
				.setVerificationKey(itsAccountKey)
				.setJwsAlgorithmConstraints(AlgorithmConstraints.ConstraintType.PERMIT, AlgorithmIdentifiers.RSA_USING_SHA256)
				.setExpectedIssuer(itsClientEmail)
				.setExpectedAudience(lAudience)
				.setRequireExpirationTime()
				.build()
				.processToClaims(aForm.get("assertion"));
		}
		catch (Exception e)
		{
			json(aExchange, 400, Map.of("error", "invalid_grant", "error_description", String.valueOf(e.getMessage())));
			return;
		}
		String lToken = UUID.randomUUID().toString();
		itsTokens.put(lToken, System.currentTimeMillis() + 3600000L);
		json(aExchange, 200, Map.of("access_token", lToken, "token_type", "Bearer", "expires_in", 3600));
	}

	/**
	 * Any maxResults parameter is ignored here, unlike Cloud Storage, which honours it, so every
	 * page holds up to PAGE_SIZE entries.
	 */
	private void list(HttpExchange aExchange, String aBucket, String aPrefix, String aDelimiter, String aPageToken) throws Exception
	{
		List<Object> lItems = new ArrayList<Object>();
		TreeSet<String> lPrefixes = new TreeSet<String>();
		String lStart = aBucket + "/" + aPrefix;
		String lLastKey = null, lNextPageToken = null;
		for (Map.Entry<String, StoredObject> lEntry : itsObjects.entrySet())
		{
			if (!lEntry.getKey().startsWith(lStart) || (aPageToken != null && lEntry.getKey().compareTo(aPageToken) <= 0))
				continue;
			// a page holds at most PAGE_SIZE entries; the token names the last key listed
			if (lItems.size() + lPrefixes.size() == PAGE_SIZE)
			{
				lNextPageToken = lLastKey;
				break;
			}
			lLastKey = lEntry.getKey();
			String lName = lEntry.getKey().substring(aBucket.length() + 1);
			int lCut = aDelimiter == null ? -1 : lName.indexOf(aDelimiter, aPrefix.length());
			if (lCut >= 0)
				lPrefixes.add(lName.substring(0, lCut + aDelimiter.length()));
			else
				lItems.add(resource(aBucket, lName, lEntry.getValue()));
		}
		Map<String, Object> lResult = new LinkedHashMap<String, Object>();
		lResult.put("kind", "storage#objects");
		lResult.put("items", lItems);
		lResult.put("prefixes", new ArrayList<String>(lPrefixes));
		if (lNextPageToken != null)
			lResult.put("nextPageToken", lNextPageToken);
		json(aExchange, 200, lResult);
	}

	public static void main(String[] args) throws Exception
	{
		PublicKey lAccountKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(pem(args[4])));
		GoogleStorageServer lServer = new GoogleStorageServer(Integer.parseInt(args[0]), args[1], args[2], args[3], lAccountKey);
		System.out.println("Google storage stand-in listening at https://localhost:" + lServer.getPort());
	}
}
