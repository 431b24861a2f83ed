/*
 * A JVM shutdown hook thread that registers itself when constructed and, when run, shuts down the
 * application held by ApplicationManager.
 */
package au.com.dranedex.Util;

class ApplicationShutdown extends Thread
{
   public ApplicationShutdown()
   {
      setName("shutdown");
      Runtime.getRuntime().addShutdownHook(this);
   }
      
   public void run()
   {
      ApplicationManager.getInstance().shutdown();
   }
}
