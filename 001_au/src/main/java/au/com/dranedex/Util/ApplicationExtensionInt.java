package au.com.dranedex.Util;

/**
 * Custom application interface
 */
public interface ApplicationExtensionInt
{
   /**
    * Get name of extension.
    * This should not change and could be used as the key for identifying/caching
    * @return name
    */
   public String name();

   /**
    * Get version of this extension.
    * This value could change so should not be used as the key for identifying/caching
    * @return version as string e.g. 1.2.3
    */
   public String version();
   
   /**
    * Initialise the extension
    * @throws Exception possible exception during initialisation 
    */
   public void initialise() throws Exception;
   
   /**
    * Start the extension
    */
   public void start();
   
   /**
    * Stop the extension
    */
   public void stop();
}
