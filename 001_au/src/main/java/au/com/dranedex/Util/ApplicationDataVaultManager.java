/*
 * Keeps a registry of secret-store provider classes keyed by id, plus a set of named vaults, and
 * resolves "vault:key" references against them. The single instance registers four providers when
 * it is built. configure then creates a fresh provider for each configured vault, initialises it
 * and stores it under the vault name, upper-cased and trimmed. getValue splits a reference on ':'
 * and passes the key to that vault's provider. loadConfigFromProperties builds the vault list that
 * configure expects from flat properties.
 */
package au.com.dranedex.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApplicationDataVaultManager {
	private static Logger logger = LoggerFactory.getLogger(ApplicationDataVaultManager.class);

	
	/**
	 * Maps each upper-cased provider id to its class, not to an instance, so every configured
	 * vault gets its own provider object with its own token and settings.
	 */
	private Map<String, Class>itsProviders;
	private Map<String, ApplicationDataVaultProviderInt>dataVaults;

	private ApplicationDataVaultManager() {
		itsProviders = new HashMap<String, Class>();
		dataVaults = new HashMap<String, ApplicationDataVaultProviderInt>();
		registerProvider(new ApplicationDataVaultProviderPropertiesFile());
		registerProvider(new ApplicationDataVaultProviderAzureKeyVault());		
		registerProvider(new ApplicationDataVaultProviderGoogleSecretsManager());
		registerProvider(new ApplicationDataVaultProviderAWSSecretsManager());
	}
	
	/**
	 * The holder class is initialised, and the manager is built, on the first getInstance call;
	 * JVM class initialisation runs this only once.
	 */
	private static class SingletonHolder { 
		private static ApplicationDataVaultManager instance = new ApplicationDataVaultManager();
	}

    public static ApplicationDataVaultManager getInstance() {
        return SingletonHolder.instance;
    }
    
	public void registerProvider(ApplicationDataVaultProviderInt advpi) {
		// Registering another provider with the same id replaces the earlier class.
		itsProviders.put(advpi.getId().toUpperCase(), advpi.getClass());
	}
	
	public void configure(DataVaultConfig aDataVaultConfig) throws Exception {
		if ((aDataVaultConfig != null) && (aDataVaultConfig.DataVault != null)) {
			for (DataVault dataVault : aDataVaultConfig.DataVault) {
				if (Util.isBlank(dataVault.Name)) throw new Exception("Detected data vault with missing name, provider="+dataVault.Provider+", ref="+dataVault.Reference);
				if (Util.isBlank(dataVault.Provider)) throw new Exception("Detected data vault with missing provider, name="+dataVault.Name+", ref="+dataVault.Reference);
				if (Util.isBlank(dataVault.Reference)) throw new Exception("Detected data vault with missing reference, name="+dataVault.Name+", provider="+dataVault.Provider);
				// The provider name is trimmed as well as upper-cased, so " azure_key_vault "
				// matches the AZURE_KEY_VAULT registration.
				String provider = dataVault.Provider.toUpperCase().trim();
				Class classPt = itsProviders.get(provider);
				if (classPt == null) throw new Exception("Unsupported data vault provider "+provider+" detected");
				// The provider class needs a no-argument constructor. If initialise throws, the
				// loop stops: vaults configured earlier stay in place and later ones are never
				// reached.
				ApplicationDataVaultProviderInt advpi = (ApplicationDataVaultProviderInt)classPt.getDeclaredConstructor().newInstance();
				advpi.initialise(dataVault);
				// A second vault with the same name, ignoring case and spaces, replaces the first.
				dataVaults.put(dataVault.Name.toUpperCase().trim(), advpi);
				Util_Logger.info(logger, "Configured data vault "+dataVault.Name+" with provider "+provider+", reference "+dataVault.Reference);
			}
		}
	}
	
	public String getValue(String aKey) {
		String result = null;
		// For example "Prod:db_password" selects vault PROD and passes "db_password" unchanged to
		// the provider. Any split that does not give exactly two columns is logged as invalid, and
		// null is returned whenever the reference cannot be resolved.
		String[] cols= Util.getColumns(aKey, ':');
		if (cols != null) {
			if (cols.length == 2) {
				String vaultName = Util.noNull(cols[0]).trim().toUpperCase();
				ApplicationDataVaultProviderInt advpi = dataVaults.get(vaultName);
				if (advpi != null) {
					result = advpi.getValue(cols[1]);
				}
				else {
					Util_Logger.errorNoRaise(logger, "Detected unknown vault name "+vaultName+" referenced in key "+aKey);
				}
			}
			else {
				Util_Logger.errorNoRaise(logger, "Detected invalid data vault reference "+aKey+", expected {vault_name}:{key}");
			}
		}
		return result;
	}
	
	public boolean isEnabled() {
		// True once at least one vault has been configured.
		return (dataVaults.size() > 0);
	}
	
	public static DataVaultConfig loadConfigFromProperties(Properties aProps) {
		DataVaultConfig result = new DataVaultConfig();
		
		String theDataVaultListStr =  aProps.getProperty("data_vault_configurations");
		
		// first find the list of named data vaults
		if (!Util.isBlank(theDataVaultListStr)){
			// For example, data_vault_configurations=main,backup leads to reading
			// data_vault_main_provider, data_vault_main_reference and the other keys for each
			// name. Each name is used as written in both the property names and the vault name,
			// and blank entries are skipped.
			String[] theDataVaultList = Util.getColumns(theDataVaultListStr, ',');
			if (null != theDataVaultList){
				for (String theDataVaultName: theDataVaultList){
					if (!Util.isBlank(theDataVaultName)){
						DataVault dataVault = new DataVault();
						dataVault.Name=theDataVaultName;
						dataVault.Provider = aProps.getProperty("data_vault_"+theDataVaultName+"_provider");
						dataVault.Reference = aProps.getProperty("data_vault_"+theDataVaultName+"_reference");
						dataVault.AuthMethod = aProps.getProperty("data_vault_"+theDataVaultName+"_auth_method");
						dataVault.ServiceContext = aProps.getProperty("data_vault_"+theDataVaultName+"_service_context");
						dataVault.API_Key = aProps.getProperty("data_vault_"+theDataVaultName+"_api_key");
						dataVault.MetadataURL = aProps.getProperty("data_vault_"+theDataVaultName+"_metadata_url");
						dataVault.ServiceURL = aProps.getProperty("data_vault_"+theDataVaultName+"_service_url");
						result.DataVault.add(dataVault);
					}
				}
			}
		}
		return result;
	}
}
