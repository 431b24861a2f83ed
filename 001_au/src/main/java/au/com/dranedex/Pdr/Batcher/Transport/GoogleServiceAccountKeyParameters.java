package au.com.dranedex.Pdr.Batcher.Transport;

/**
 * The fields read from a Google service account key JSON file (parsed with gson)
 */
class GoogleServiceAccountKeyParameters
{
	public String private_key_id;
	public String private_key;
	public String client_email;
}
