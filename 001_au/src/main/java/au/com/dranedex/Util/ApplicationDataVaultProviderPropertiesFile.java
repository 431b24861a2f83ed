/*
 * Serves data vault values from a local properties file whose path is the config Reference.
 * initialise loads the whole file once into memory. getValue then looks keys up there and returns
 * null before initialise, for a blank key, or for an absent key.
 */
package au.com.dranedex.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

public class ApplicationDataVaultProviderPropertiesFile implements ApplicationDataVaultProviderInt
{
   private static final String ID = "PROPERTIES_FILE";
   
   private Properties itsProperties = null;
   
   public ApplicationDataVaultProviderPropertiesFile()
   {
   }

   @Override
   public String getId()
   {
      return ID;
   }

   @Override
   public void initialise(DataVault config) throws Exception
   {
      itsProperties = new XProperties();
      File f = new File(config.Reference);
      // itsProperties is assigned before this check, so after a missing-file failure getValue
      // returns null from an empty set.
      if (!f.exists())
         throw new Exception("Unable to find data vault properties file "+config.Reference);
      try (InputStream is = new FileInputStream(f))
      {
         itsProperties.load(is);
      }
   }

   @Override
   public String getValue(String key)
   {
      if (itsProperties == null)
         return null;
      if (Util.isBlank(key))
         return null;
      return itsProperties.getProperty(key);
   }

}
