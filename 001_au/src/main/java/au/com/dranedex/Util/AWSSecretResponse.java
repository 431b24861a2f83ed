/*
 * Data holder for a fetched secret: identifiers, raw SecretString, a key/value map that starts
 * empty, and version stages.
 */
package au.com.dranedex.Util;

import java.util.HashMap;
import java.util.Map;

class AWSSecretResponse {
    public String ARN;
    public String Name;
    public String SecretString;
    public Map<String,String> SecretValues = new HashMap<>();
    public String VersionId;
    public double CreatedDate;
    public String[] VersionStages;
}
