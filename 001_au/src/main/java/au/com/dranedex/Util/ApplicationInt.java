package au.com.dranedex.Util;

import java.util.Properties;

/**
 * Implemented by the hosted application. During shutdown ApplicationManager calls stop and later
 * finaliseShutdown, and its getConfiguration delegates here.
 */
public interface ApplicationInt
{
   /**
    * Get application name
    * @return application name
    */
   public String getAppName();

   /**
    * Get application version
    * @return application version as string e.g. 1.2.3
    */
   public String getAppVersion();
   
   /**
    * Access application specific configuration 
    */
   public Properties getConfiguration();

   /**
    * Shutdown application (in shutdown hook) 
    */
   public void stop();

   /**
    * Do any final run before application exits
    */
   public void finaliseShutdown();
}
