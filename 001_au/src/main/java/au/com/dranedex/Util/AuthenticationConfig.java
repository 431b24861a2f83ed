/*
 * XStream-mapped authentication settings that fill in a default admin role and default table names
 * when these are left unset. Defaults are applied both in the constructor and in readResolve,
 * because deserialisation can bypass the constructor. Values read from the input are kept, since
 * each default applies only to a null field.
 */
package au.com.dranedex.Util;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.io.ObjectStreamException;

@XStreamAlias("Authentication")
public class AuthenticationConfig
{
   public String IdentityProvider;
   public String AuthorisationProvider;
   public String AdminRole;
   public String DbSchema;
   public String DbTableUsers;
   public String DbTableRoles;
   public String DbTableUserGrants;
   /**
    * A primitive int, so it is zero rather than null when absent, unlike the Integer settings
    * below.
    */
   public int CacheExpiryTimeMins;
   public String PasswordEncryptionKey;
   public Integer MaxTokenLifeMins;
   public Integer TokenExpiryMins;
   public Integer TokenEvictionCycleMins;

   public AuthenticationConfig()
   {
      setDefaultValues();
   }
   
   private void setDefaultValues()
   {
      if (AdminRole == null)
         AdminRole = "PDR_ADMIN";
      if (DbTableUsers == null)
         DbTableUsers = "PDR_MONITOR_USERS";
      if (DbTableRoles == null)
         DbTableRoles = "PDR_MONITOR_ROLES";
      if (DbTableUserGrants == null)
         DbTableUserGrants = "PDR_MONITOR_USER_GRANTS";
   }
   
   protected Object readResolve() throws ObjectStreamException
   {
      setDefaultValues();
      return this;
   }
}
