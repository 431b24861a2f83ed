package au.com.dranedex.Util;

/**
 * JSON formatted GCP Secret manager response class.<p>
 * 
 * Example:

  {
	"name": "projects/PROJECT_NUMBER/secrets/SECRET_NAME/versions/1",
	"payload": {
	"data": "BASE64_SECRET_DATA"
	}
}
*/

class GoogleSecretResponse
{
	/**
	 * Field names match the JSON keys in the example above, so renaming them breaks the mapping.
	 */
	public String name;
	public GoogleSecretResponsePayload payload;
}
