/*
 * Stands in for the cloud sign-in and secret services called by pdrBatcher's data vaults
 * (au.com.dranedex.Util.ApplicationDataVaultProvider*), over the same HTTP protocols:
 *  - Azure instance metadata managed identity token and Key Vault "get secret"
 *  - Google compute metadata service account token and Secret Manager "access secret version"
 *  - AWS instance metadata IMDSv2 (session token, region, role credentials) and Secrets Manager
 *    GetSecretValue, whose SigV4 signature and security token are checked
 * Tokens and credentials are made up at each call and checked on later calls; secret values are
 * given at start as name=value (for AWS the value of a secret id is a JSON object).
 *
 * java -cp pdrBatcher-stubs.jar:gson.jar:aws-v4-signer-java.jar stubs.CloudSecretsStandIn
 *      [-port N] [-region R] [-apikey GOOGLE_API_KEY] name=value ...
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import uk.co.lucasweb.aws.v4.signer.HttpRequest;
import uk.co.lucasweb.aws.v4.signer.Signer;
import uk.co.lucasweb.aws.v4.signer.credentials.AwsCredentials;
import uk.co.lucasweb.aws.v4.signer.hash.Sha256;

public class CloudSecretsStandIn
{
	private static final Gson GSON = new Gson();
	private static final SecureRandom RANDOM = new SecureRandom();

	private final Map<String, String> itsSecrets;
	private final String itsRegion;
	private final String itsApiKey;
	private final Set<String> itsTokens = ConcurrentHashMap.newKeySet();
	private final Map<String, String[]> itsCredentials = new ConcurrentHashMap<>();

	public CloudSecretsStandIn(Map<String, String> secrets, String region, String apiKey)
	{
		itsSecrets = secrets;
		itsRegion = region;
		itsApiKey = apiKey;
	}

	public static void main(String[] args) throws IOException
	{
		int port = 8200;
		String region = "ap-southeast-2";
		String apiKey = null;
		Map<String, String> secrets = new HashMap<>();
		for (int i = 0; i < args.length; i++)
		{
			if (args[i].equals("-port"))
				port = Integer.parseInt(args[++i]);
			else if (args[i].equals("-region"))
				region = args[++i];
			else if (args[i].equals("-apikey"))
				apiKey = args[++i];
			else if (args[i].indexOf('=') > 0)
				secrets.put(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
			else
				throw new IllegalArgumentException("Unknown argument " + args[i]);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new CloudSecretsStandIn(secrets, region, apiKey)::handle);
		server.start();
		System.out.println("Cloud secrets stand-in on http://127.0.0.1:" + server.getAddress().getPort() + " with " + secrets.size() + " secrets, region " + region);
	}

	private static String newToken(int bytes)
	{
		byte[] b = new byte[bytes];
		RANDOM.nextBytes(b);
		return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
	}

	private boolean hasBearer(HttpExchange ex)
	{
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		return auth != null && auth.startsWith("Bearer ") && itsTokens.contains(auth.substring(7));
	}

	private void handle(HttpExchange ex) throws IOException
	{
		String path = ex.getRequestURI().getPath();
		String method = ex.getRequestMethod();
		String query = ex.getRequestURI().getRawQuery();
		byte[] body = ex.getRequestBody().readAllBytes();
		long now = Instant.now().getEpochSecond();
		JsonObject json = new JsonObject();
		try
		{
			if (path.equals("/metadata/identity/oauth2/token") && method.equals("GET"))
			{
				// Azure instance metadata: managed identity token for the resource asked for
				if (!"true".equals(ex.getRequestHeaders().getFirst("Metadata")) || query == null || !query.contains("resource="))
				{
					// Only the Metadata header and a resource are checked; Azure's instance
					// metadata service also rejects a request that lacks an api-version query
					// parameter.
					reply(ex, 400, "{\"error\":\"invalid_request\",\"error_description\":\"Required metadata header or resource not specified\"}");
					return;
				}
				String token = newToken(32);
				// Tokens are kept for the life of the process and never expire, although the reply
				// states 3599 seconds, and every bearer check below accepts any of them, whichever
				// service issued it.
				itsTokens.add(token);
				json.addProperty("access_token", token);
				json.addProperty("expires_in", "3599");
				json.addProperty("expires_on", Long.toString(now + 3599));
				json.addProperty("not_before", Long.toString(now));
				json.addProperty("resource", URLDecoder.decode(query.replaceAll(".*resource=([^&]*).*", "$1"), StandardCharsets.UTF_8));
				json.addProperty("token_type", "Bearer");
			}
			else if (path.startsWith("/secrets/") && method.equals("GET"))
			{
				// Azure Key Vault: GET /secrets/{name}
				String name = path.substring(9);
				// Only the token's presence in the issued set is checked; Key Vault also requires
				// an api-version parameter and checks that the token was issued for its resource.
				if (!hasBearer(ex))
				{
					reply(ex, 401, "{\"error\":{\"code\":\"Unauthorized\",\"message\":\"AKV10000: Request is missing a Bearer or PoP token.\"}}");
					return;
				}
				if (!itsSecrets.containsKey(name))
				{
					reply(ex, 404, "{\"error\":{\"code\":\"SecretNotFound\",\"message\":\"A secret with (name/id) " + name + " was not found in this key vault.\"}}");
					return;
				}
				JsonObject attributes = new JsonObject();
				attributes.addProperty("enabled", true);
				attributes.addProperty("created", now);
				attributes.addProperty("updated", now);
				attributes.addProperty("recoveryLevel", "Recoverable+Purgeable");
				json.addProperty("value", itsSecrets.get(name));
				json.addProperty("id", "http://" + ex.getRequestHeaders().getFirst("Host") + path + "/1");
				json.add("attributes", attributes);
			}
			else if (path.startsWith("/computeMetadata/v1/instance/service-accounts/") && path.endsWith("/token") && method.equals("GET"))
			{
				// Google compute metadata: access token of the service account
				if (!"Google".equals(ex.getRequestHeaders().getFirst("Metadata-Flavor")))
				{
					reply(ex, 403, "Missing Metadata-Flavor:Google header.");
					return;
				}
				String token = newToken(32);
				itsTokens.add(token);
				json.addProperty("access_token", token);
				json.addProperty("expires_in", 3599);
				json.addProperty("token_type", "Bearer");
			}
			else if (path.matches("/v1/projects/[^/]+/secrets/[^/]+/versions/latest:access") && method.equals("GET"))
			{
				// Google Secret Manager: access the latest version of a secret
				String name = path.split("/")[5];
				String key = query == null ? null : query.replaceAll("(^|.*&)key=([^&]*).*", "$2");
				if (key != null && query.contains("key=") && (itsApiKey == null || !itsApiKey.equals(URLDecoder.decode(key, StandardCharsets.UTF_8))))
					reply(ex, 400, "{\"error\":{\"code\":400,\"message\":\"API key not valid. Please pass a valid API key.\",\"status\":\"INVALID_ARGUMENT\"}}");
				else if (!hasBearer(ex))
					reply(ex, 401, "{\"error\":{\"code\":401,\"message\":\"Request had invalid authentication credentials.\",\"status\":\"UNAUTHENTICATED\"}}");
				else if (!itsSecrets.containsKey(name))
					reply(ex, 404, "{\"error\":{\"code\":404,\"message\":\"Secret [" + path.substring(4, path.indexOf("/versions")) + "] not found or has no versions.\",\"status\":\"NOT_FOUND\"}}");
				else
				{
					JsonObject payload = new JsonObject();
					payload.addProperty("data", Base64.getEncoder().encodeToString(itsSecrets.get(name).getBytes(StandardCharsets.UTF_8)));
					json.addProperty("name", path.substring(4, path.indexOf("/versions")) + "/versions/1");
					json.add("payload", payload);
					reply(ex, 200, json.toString());
				}
				return;
			}
			else if (path.equals("/latest/api/token"))
			{
				// AWS IMDSv2 session token
				if (!method.equals("PUT") || ex.getRequestHeaders().getFirst("X-aws-ec2-metadata-token-ttl-seconds") == null)
				{
					reply(ex, method.equals("PUT") ? 400 : 405, "");
					return;
				}
				// The TTL header must be present but its value is ignored and the token never
				// expires, whereas IMDSv2 limits the TTL to 21600 seconds and rejects the token
				// once it runs out.
				String token = newToken(40);
				itsTokens.add(token);
				reply(ex, 200, token);
				return;
			}
			else if (path.startsWith("/latest/meta-data/") && method.equals("GET"))
			{
				// AWS instance metadata, IMDSv2 session token required
				if (!itsTokens.contains(String.valueOf(ex.getRequestHeaders().getFirst("X-aws-ec2-metadata-token"))))
					reply(ex, 401, "");
				else if (path.equals("/latest/meta-data/placement/region"))
					reply(ex, 200, itsRegion);
				else if (path.matches("/latest/meta-data/iam/security-credentials/[^/]+"))
				{
					// Each request makes new credentials and all of them stay valid for the life
					// of the process, while the real service hands out the same role credentials
					// until they rotate.
					String accessKeyId = "ASIA" + newToken(12).toUpperCase().replaceAll("[^A-Z0-9]", "X");
					String[] secret = { newToken(30), newToken(60) };
					itsCredentials.put(accessKeyId, secret);
					json.addProperty("Code", "Success");
					json.addProperty("LastUpdated", Instant.ofEpochSecond(now).toString());
					json.addProperty("Type", "AWS-HMAC");
					json.addProperty("AccessKeyId", accessKeyId);
					json.addProperty("SecretAccessKey", secret[0]);
					json.addProperty("Token", secret[1]);
					json.addProperty("Expiration", Instant.ofEpochSecond(now + 21600).toString());
					reply(ex, 200, json.toString());
				}
				else
					reply(ex, 404, "");
				return;
			}
			else if (path.equals("/") && method.equals("POST") && "secretsmanager.GetSecretValue".equals(ex.getRequestHeaders().getFirst("X-Amz-Target")))
			{
				// AWS Secrets Manager GetSecretValue: SigV4 with the role credentials handed out above
				String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
				String accessKeyId = auth.replaceAll(".*Credential=([^/]*)/.*", "$1");
				String[] secret = itsCredentials.get(accessKeyId);
				boolean signed = false;
				if (secret != null && secret[1].equals(ex.getRequestHeaders().getFirst("x-amz-security-token")))
				{
					Signer.Builder signer = Signer.builder().awsCredentials(new AwsCredentials(accessKeyId, secret[0])).region(itsRegion);
					for (String header : auth.replaceAll(".*SignedHeaders=([^,]*),.*", "$1").split(";"))
						signer.header(header, String.valueOf(ex.getRequestHeaders().getFirst(header)));
					String hash = Sha256.get(new String(body, StandardCharsets.UTF_8), StandardCharsets.UTF_8);
					// Only the signature is compared; the request's date is not checked against
					// the clock as AWS does, so an old signed request still passes here.
					signed = auth.equals(signer.build(new HttpRequest("POST", new URI("http://" + ex.getRequestHeaders().getFirst("Host") + "/")), "secretsmanager", hash).getSignature());
				}
				JsonObject request = GSON.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
				String id = request.has("SecretId") ? request.get("SecretId").getAsString() : "";
				if (!signed)
					reply(ex, 403, "{\"__type\":\"UnrecognizedClientException\",\"message\":\"The security token included in the request is invalid.\"}");
				else if (!itsSecrets.containsKey(id))
					reply(ex, 400, "{\"__type\":\"ResourceNotFoundException\",\"message\":\"Secrets Manager can't find the specified secret.\"}");
				else
				{
					json.addProperty("ARN", "arn:aws:secretsmanager:" + itsRegion + ":000000000000:secret:" + id);
					json.addProperty("Name", id);
					json.addProperty("SecretString", itsSecrets.get(id));
					json.addProperty("VersionId", "00000000-0000-0000-0000-000000000001");
					json.add("VersionStages", GSON.toJsonTree(new String[] { "AWSCURRENT" }));
					json.addProperty("CreatedDate", now + 0.5);
					reply(ex, 200, json.toString());
				}
				return;
			}
			else
			{
				reply(ex, 404, "");
				return;
			}
			reply(ex, 200, json.toString());
		}
		catch (Exception e)
		{
			reply(ex, 500, String.valueOf(e));
		}
	}

	private static void reply(HttpExchange ex, int code, String text) throws IOException
	{
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", text.startsWith("{") ? "application/json" : "text/plain");
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		if (b.length > 0)
			ex.getResponseBody().write(b);
		ex.close();
	}
}
