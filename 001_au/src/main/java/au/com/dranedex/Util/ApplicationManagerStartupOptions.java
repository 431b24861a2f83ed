/*
 * A fluent set of flags telling ApplicationManager which optional services to start. Every flag
 * starts false. Each public method sets one flag to true and returns the same object so that calls
 * chain, and none can clear a flag. The getters are protected, so only same-package code such as
 * ApplicationManager reads them.
 */
package au.com.dranedex.Util;

public class ApplicationManagerStartupOptions
{
   private boolean startDatabase = false;
   private boolean startWebServer = false;
   private boolean startDistributedMessaging = false;
   /**
    * The four-argument ApplicationManager.init sets the other four flags but not this one, so
    * authentication is configured only when a caller passes options that set it.
    */
   private boolean startAuthenticationManager = false;
   private boolean startFileSystemManager = false;
   
   protected boolean getStartDatabase()
   {
      return startDatabase;
   }
   
   protected boolean getStartWebServer()
   {
      return startWebServer;
   }
   
   protected boolean getStartDistributedMessaging()
   {
      return startDistributedMessaging;
   }
   
   protected boolean getStartAuthenticationManager()
   {
      return startAuthenticationManager;
   }
   
   protected boolean getStartFileSystemManager()
   {
      return startFileSystemManager;
   }
   
   public ApplicationManagerStartupOptions startDatabase()
   {
      startDatabase = true;
      return this;
   }
   
   public ApplicationManagerStartupOptions startWebServer()
   {
      startWebServer = true;
      return this;
   }
   
   public ApplicationManagerStartupOptions startDistributedMessaging()
   {
      startDistributedMessaging = true;
      return this;
   }
   
   public ApplicationManagerStartupOptions startAuthenticationManager()
   {
      startAuthenticationManager = true;
      return this;
   }
   
   public ApplicationManagerStartupOptions startFileSystemManager()
   {
      startFileSystemManager = true;
      return this;
   }
}
