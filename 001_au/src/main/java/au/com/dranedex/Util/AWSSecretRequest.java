/*
 * Data holder naming a secret by id and version stage.
 */
package au.com.dranedex.Util;

class AWSSecretRequest {
    public String SecretId;
    public String VersionStage;
}
