package au.com.dranedex.Util;

/**
 * Implemented once per vault type. getValue relies on initialise having run first.
 */
public interface ApplicationDataVaultProviderInt
{
   /**
    * ID string of data vault provider
    * @return the ID string
    */
   public String getId();

   /**
    * Initialise data vault provider
    * @param config provider configuration
    */
   public void initialise(DataVault config) throws Exception;

   /**
    * Retrieve a named property value
    * @param name name of property
    * @return value of property
    */
   public String getValue(String name);
}
